package br.com.galrodex.timwidget.timmusic.webservice.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import br.com.galrodex.timwidget.timmusic.hardware.Screen;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.model.Offer;
import br.com.galrodex.timwidget.timmusic.os.LayoutDirectory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe de apoio encarregada de interpretar os dados baixados da internet a
 * partir do arquivo json.
 */
public final class LayoutDataHelper {

	private final Context context;

	public LayoutDataHelper(final Context context) {
		this.context = context;
	}

	/**
	 * Retorna um bundle contendo os dados do card referentes às ofertas
	 * download do arquivo json que faz parte do layout.
	 */
	public Bundle cardToBundle(JSONArray array, int position)
			throws JSONException {
		// A card bundle is the app bundle plus card fields. JSONObject.get throws JSONException
		// when any required card key is missing.
		Bundle bundle = toBundle(array, position);
		JSONObject iconHolder = array.getJSONObject(position);

		bundle.putString("title_bg_color",
				iconHolder.get("title_bg_color").toString());
		bundle.putString("card_label",
				iconHolder.get("card_label").toString());
		bundle.putString("valuedeny", iconHolder.get("valuedeny")
				.toString());

		// iconHolder was left pointing at the card object; it is re-fetched before each nested
		// lookup because the icon lookups replace it.
		iconHolder = array.getJSONObject(position);

		// Arquivo de ícone de função, ativo
		iconHolder = iconHolder.getJSONObject("card_icon");
		bundle.putString("card_icon", getStringByDensity(iconHolder));
		// Arquivo de ícone de função, inativo
		iconHolder = array.getJSONObject(position);
		iconHolder = iconHolder.getJSONObject("card_icon_deny");
		bundle.putString("card_icon_deny", getStringByDensity(iconHolder));

		iconHolder = array.getJSONObject(position);
		bundle.putString("descriptiontitle", iconHolder.get(
				"descriptiontitle").toString());
		bundle.putString("descriptionapp",
				iconHolder.get("descriptionapp").toString());

		return bundle;
	}

	/**
	 * Extrai os dados do aplicativo do formato Json e os guarda em um Bundle
	 */
	public Bundle toBundle(JSONArray array, int position) throws JSONException {
		Bundle bundle = new Bundle();

		// "title" and "package" are required; a missing one throws JSONException.
		bundle.putString("title",
				array.getJSONObject(position).get("title").toString());

		String imageOrIconName = null;
		// "image" takes precedence over "icon". With neither, the bundle has no image entry.
		if (array.getJSONObject(position).has("image")) {
			imageOrIconName = "image";
		} else if (array.getJSONObject(position).has("icon")) {
			imageOrIconName = "icon";
		}

		if (imageOrIconName != null) {
			JSONObject iconHolder = array.getJSONObject(position).getJSONObject(
					imageOrIconName);
			bundle.putString(imageOrIconName, getStringByDensity(iconHolder));
		}

		// The four URLs share one try. If one is missing, those before it stay, the later ones are
		// absent, and the catch rewrites "url" only when it exists. For example, with url_meumenu
		// missing, url_popup is kept and url_ofertas is absent.
		try {
			bundle.putString("url_popup", array.getJSONObject(position)
					.get("url_popup").toString());
			bundle.putString("url_meumenu", array.getJSONObject(position)
					.get("url_meumenu").toString());
			bundle.putString("url_ofertas", array.getJSONObject(position)
					.get("url_ofertas").toString());
			bundle.putString("url", array.getJSONObject(position)
					.get("url").toString());
		} catch (Exception e) {
			if (array.getJSONObject(position).has("url")) {
				bundle.putString("url", array.getJSONObject(position).get("url")
						.toString());
			}
		}
		bundle.putString("package", array.getJSONObject(position)
				.get("package").toString());
		if (array.getJSONObject(position).has("description")) {
			bundle.putString("description",
					array.getJSONObject(position).get("description").toString());
		}

		return bundle;
	}

	/**
	 * Retorna o nome do arquivo localizado na estrutura de diretórios que
	 * confere com a versão de tela correspondente ao dispositivo.
	 */
	private String getStringByDensity(JSONObject iconHolder)
			throws JSONException {
		// LDPI and MDPI use "mdpi", HDPI uses "hdpi", and every other density uses "xhdpi". The
		// chosen key must exist or JSONException is thrown.
		Screen.Density density = Screen.getDensity(this.context);
		return !density.equals(Screen.Density.LDPI)
				&& !density.equals(Screen.Density.MDPI) ? (!density
				.equals(Screen.Density.HDPI) ? iconHolder.get("xhdpi")
				.toString() : iconHolder.get("hdpi").toString())
				: iconHolder.get("mdpi").toString();

	}

	/**
	 * Retorna um objeto App a partir dos dados do Bundle
	 */
	public App toApp(Bundle data) {
		// Absent keys read as null through Bundle.getString, so the matching fields are set to
		// null.
		App app = new App(data.getString("title"));
		File imageFile = null;
		if (data.containsKey("image")) {
			imageFile = new File(LayoutDirectory.getDir(this.context),
					data.getString("image"));
		} else if (data.containsKey("icon")) {
			imageFile = new File(LayoutDirectory.getDir(this.context),
					data.getString("icon"));
		}
		app.setImageResource(imageFile);

		File iconFileDeny = null;
		// Only card bundles carry card_icon_deny. Other bundles give a null deny icon file.
		if (data.containsKey("card_icon_deny")) {
			iconFileDeny = new File(LayoutDirectory.getDir(this.context),
					data.getString("card_icon_deny"));
		}
		app.setIconDeny(iconFileDeny);

		app.setUrl(data.getString("url"));
		app.setUrl_popup(data.getString("url_popup"));
		app.setUrl_meumenu(data.getString("url_meumenu"));
		app.setUrl_ofertas(data.getString("url_ofertas"));
		String packageName = data.getString("package");
		// Expects a "package" entry, which toBundle always writes. An empty string leaves the
		// package name unset.
		if (!packageName.equals("")) {
			app.setPackageName(packageName);
		}
		if (data.containsKey("valuedeny")) {
			app.setValueDeny(data.getString("valuedeny"));
		}

		app.setDescription(data.getString("description"));
		return app;
	}

	/**
	 * Retorna a imagem do arquivo com o ícone de função do card com formato
	 * drawable.
	 */
	public Drawable getCardIcon(Bundle data) {
		// Only for bundles from cardToBundle: a missing card_icon gives a null child name, which
		// File rejects.
		File f = new File(LayoutDirectory.getDir(this.context),
				data.getString("card_icon"));
		return Drawable.createFromPath(f.getPath());

	}

	public Drawable getCardDenyIcon(Bundle data) {
		File f = new File(LayoutDirectory.getDir(this.context),
				data.getString("card_icon_deny"));
		return Drawable.createFromPath(f.getPath());
	}

	/**
	 * Retorna o label que deve ser exibido no card
	 */
	public String getCardFunctionLabel(Bundle data) {
		return data.getString("card_label");
	}

	/**
	 * Retorna o valor deny do aplicativo caso exista
	 */
	public String getCardFunctionValueDeny(Bundle data) {
		return data.getString("valuedeny");
	}

	/**
	 * Retorna a mensagem de descrição do aplicativo
	 */
	public String getAppMessage(Bundle data) {
		return data.getString("descriptiontitle");
	}

	/**
	 * Retorna a descrição do aplicativo correspondente aos dados do Bundle
	 */
	public String getAppDescription(Bundle data) {
		return data.getString("descriptionapp");
	}

	/**
	 * Retorna a cor associada a função disponível no card, caso exista.
	 */
	public int getAppNameBackgroundColor(final Bundle data) {
		final String colorCode = data.getString("title_bg_color");
		// A missing or blank code gives 0, which is fully transparent. "#FF0000" yields
		// 0xFFFF0000, and unparseable text makes parseColor throw.
		return (colorCode != null && !colorCode.trim().isEmpty()) ? Color
				.parseColor(colorCode) : 0;
	}

	/**
	 * Retorna um Bundle correspondente a oferta baixada do arquivo json
	 */
	public Bundle getOfferBundle(JSONObject data) throws JSONException {
		// Every key is required here; getString and getJSONObject throw JSONException when one is
		// missing.
		Bundle bundle = new Bundle();

		bundle.putString("title", data.getString("title"));

		JSONObject imagesHolderJson = data.getJSONObject("image");
		bundle.putString("image", getStringByDensity(imagesHolderJson));
		imagesHolderJson = data.getJSONObject("popup-image");
		bundle.putString("popup-image", getStringByDensity(imagesHolderJson));

		bundle.putString("url", data.getString("url"));
		bundle.putString("url_popup", data.getString("url_popup"));
		bundle.putString("url_meumenu", data.getString("url_meumenu"));
		bundle.putString("url_ofertas", data.getString("url_ofertas"));

		return bundle;
	}

	/**
	 * Transforma os dados do bundle em um objeto Offer
	 */
	public Offer toOffer(Bundle data) {
		Offer offer = new Offer(data.getString("title"));
		// Expects the image and popup-image names that getOfferBundle writes, both resolved by
		// density.
		File imageFile = new File(LayoutDirectory.getDir(this.context),
				data.getString("image"));
		File popupImageFile = new File(LayoutDirectory.getDir(this.context),
				data.getString("popup-image"));
		offer.setImages(imageFile, popupImageFile);
		offer.setUrl(data.getString("url"));
		offer.setUrl_popup(data.getString("url_popup"));
		offer.setUrl_meumenu(data.getString("url_meumenu"));
		offer.setUrl_ofertas(data.getString("url_ofertas"));
		return offer;
	}
}
