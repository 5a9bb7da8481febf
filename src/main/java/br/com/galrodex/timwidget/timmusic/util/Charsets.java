package br.com.galrodex.timwidget.timmusic.util;

/**
 * Lista os conjuntos de caracteres compatíveis com a plataforma.
 */
public interface Charsets {
	/**
	 * A charset name string, not a Charset object, for APIs that take names.
	 */
	String UTF8 = "UTF-8";
}
