/*
 * Describes one app entry (display name, package, several URLs, a deny value and image files) and
 * can be passed between components as a Parcelable. The installed and enabled checks pass the
 * package name to a PackageSearch built on the given PackageManager. Images are stored as files
 * and decoded to drawables on each request.
 */
package br.com.galrodex.timwidget.timmusic.model;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import br.com.galrodex.timwidget.timmusic.os.PackageSearch;

import java.io.File;

public class App implements Parcelable {

    /**
     * Rebuilds instances through the private Parcel constructor, so the read order there must
     * match writeToParcel.
     */
    public static final Creator<App> CREATOR = new Creator<App>() {
        @Override
        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };

    private final String name;

    /**
     * Image files on disk, decoded on demand by the AsDrawable getters.
     */
    private File imageResource, iconDeny;

    private String packageName, url, url_popup, url_meumenu, url_ofertas, valueDeny,
        description;

    public App(String name) {
        this.name = name;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, image file, package, the
     * four URLs, deny value, deny icon, description. A new field must be added at the same
     * position in both methods.
     */
    private App(Parcel in) {
        name = in.readString();
        imageResource = (File) in.readSerializable();
        packageName = in.readString();
        url = in.readString();
        url_popup = in.readString();
        url_meumenu = in.readString();
        url_ofertas = in.readString();
        valueDeny = in.readString();
        iconDeny = (File) in.readSerializable();
        description = in.readString();
    }

    /** @return TRUE if the app is installed, FALSE otherwise. */
    public boolean isInstalled(PackageManager packageManager) {
        // A new PackageSearch is created on each call; the result depends only on the package name
        // set through setPackageName.
        PackageSearch packageSearch = new PackageSearch(packageManager);
        return packageSearch.isPackageInstalled(packageName);
    }

    /** @return TRUE if the app is enabled, FALSE otherwise. */
    public boolean isEnabled(PackageManager packageManager) {
        PackageSearch packageSearch = new PackageSearch(packageManager);
        return packageSearch.isPackageEnabled(packageName);
    }

    public String getName() {
        return name;
    }

    public File getImageResource() {
        return imageResource;
    }

    @Nullable
    public Drawable getImageResourceAsDrawable() {
        // Returns null when no image file is set; Drawable.createFromPath also yields null if the
        // file cannot be decoded.
        return imageResource != null ? Drawable.createFromPath(imageResource.getPath()) : null;
    }

    public void setImageResource(File imageResource) {
        this.imageResource = imageResource;
    }

    public File getIconDeny() {
        return iconDeny;
    }

    public Drawable getIconDenyAsDrawable() {
        // Decodes the file again on every call; nothing is cached.
        return Drawable.createFromPath(iconDeny.getPath());
    }

    public void setIconDeny(File iconDeny) {
        this.iconDeny = iconDeny;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_popup() {
        return url_popup;
    }

    public void setUrl_popup(String url_popup) {
        this.url_popup = url_popup;
    }

    public String getUrl_meumenu() {
        return url_meumenu;
    }

    public void setUrl_meumenu(String url_meumenu) {
        this.url_meumenu = url_meumenu;
    }

    public String getUrl_ofertas() {
        return url_ofertas;
    }

    public void setUrl_ofertas(String url_ofertas) {
        this.url_ofertas = url_ofertas;
    }

    public String getValueDeny() {
        return valueDeny;
    }

    public void setValueDeny(String valueDeny) {
        this.valueDeny = valueDeny;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Files are written as Serializable objects because Parcel has no File type; a null file
        // reads back as null.
        dest.writeSerializable(imageResource);
        dest.writeString(packageName);
        dest.writeString(url);
        dest.writeString(url_popup);
        dest.writeString(url_meumenu);
        dest.writeString(url_ofertas);
        dest.writeString(valueDeny);
        dest.writeSerializable(iconDeny);
        dest.writeString(description);
    }

    /** Google Analytics Literals. */
    public interface GA_LITERALS {

        String APP = "apps_";
        String SERVICE = "service_";
        String BANNER = "banner_";

    }

}
