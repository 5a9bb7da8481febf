package br.com.galrodex.timwidget.timmusic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Conversor de datas e horas ISO 8601, como o "created_time" da Graph API do Facebook
 * ("2016-05-10T14:03:22+0000"), para {@link java.util.Calendar}.
 */
public final class ISO8601CalendarConverter {

	/**
	 * The offset in the RFC 822 form (+hhmm), as the Graph API writes it.
	 */
	private static final String ISO8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

	private ISO8601CalendarConverter() {}

	/**
	 * Converte uma data e hora ISO 8601 num {@link java.util.Calendar} do fuso horário do aparelho.
	 * @param iso8601 Data e hora no formato ISO 8601, com segundos e fuso.
	 * @return O {@link java.util.Calendar} no instante dado.
	 * @throws ParseException O texto não está no formato esperado.
	 */
	public static Calendar getCalendar(String iso8601) throws ParseException {
		// SimpleDateFormat is not thread-safe, so one is built per call.
		SimpleDateFormat dateFormat = new SimpleDateFormat(ISO8601_PATTERN, Locale.US);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateFormat.parse(iso8601));
		return calendar;
	}
}
