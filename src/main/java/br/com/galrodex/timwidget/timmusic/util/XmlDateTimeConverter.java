package br.com.galrodex.timwidget.timmusic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversor de datas e horas XML para o formato usado pela linguagem Java.
 */
public final class XmlDateTimeConverter {
	
	/**
	 * Date and time are joined with one space. A date "yyyy-MM-dd" and a time "HH:mm:ss" must
	 * together match this pattern exactly.
	 */
	private static final String XML_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Converte os dados recebidos para um objeto {@link java.util.Date}.
	 * @param dateString Data recebida no formato XML.
	 * @param timeString Hora recebida no formato XML.
	 * @return O {@link java.util.Date} construído a partir dos dados fornecidos.
	 * @throws ParseException A formatação dos dados fornecidos não correspondem
	 * ao formato esperado.
	 */
	public static Date convertToDate(String dateString, String timeString)
			throws ParseException {		
		// SimpleDateFormat is not thread-safe, so a new one is built per call instead of being
		// shared.
		SimpleDateFormat dateFormat = new SimpleDateFormat(XML_DATE_TIME_PATTERN,
				BrazilRegion.LOCALE);
		String dateTimeString;
		// Joins date and time to allow parsing
		dateTimeString = dateString + " " + timeString;
		return dateFormat.parse(dateTimeString);
	}

}
