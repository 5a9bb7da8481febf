package br.com.galrodex.timwidget.timmusic.util.log;

import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Registrador dos retornos obtidos pelo cliente HTTP
 * usado pra realizar chamadas à API.
 */
public final class HTTPLogger {
	
	private HTTPLogger() {}
	
	/**
	 * Faz o registro do status HTTP e dados de cabeçalho da resposta obtida.
	 * @param requestMethod Método HTTP usado na solicitação.
	 * @param requestPath Caminho usado na solicitação.
	 * @param responseStatus Status obtido na resposta à solicitação.
	 * @param responseHeaders Cabeçalho da resposta à solicitação.
	 * @param tag Tag a ser usada para anotar o log.
	 */
	public static void logResponse(final String requestMethod,
			final String requestPath, final String responseStatus,
			final Map<String, String> responseHeaders, final String tag) {
		// Logs one line "METHOD path status", then one "Name: value" line per header.
		// responseHeaders must not be null.
		final String headLine = requestMethod + " " + requestPath + " " + responseStatus + "\n";
		final StringBuilder log = new StringBuilder(headLine);
		for (Map.Entry<String, String> en : responseHeaders.entrySet()) {
			log.append(en.getKey()).append(": ").append(en.getValue()).append("\n");
		}

		Log.d(tag, log.toString());
	}

	public static void logHttpConnectionResponse(final String requestMethod,
			final String requestPath, final String responseStatus,
			final Map<String, List<String>> responseHeaders, final String tag) {
		final String headLine = requestMethod + " " + requestPath + " " + responseStatus + "\n";
		final StringBuilder log = new StringBuilder(headLine);
		// Each header's value list prints in List.toString form, e.g. "Accept: [a, b]".
		for (Map.Entry<String, List<String>> en : responseHeaders.entrySet()) {
			log.append(en.getKey()).append(": ").append(en.getValue()).append("\n");
		}

		Log.d(tag, log.toString());
	}
	
}
