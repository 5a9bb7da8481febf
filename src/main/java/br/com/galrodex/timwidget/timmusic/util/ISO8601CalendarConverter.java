package br.com.galrodex.timwidget.timmusic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversor de datas e horas ISO 8601, como o "created_time" da Graph API do Facebook
 * ("2016-05-10T14:03:22+0000"), para {@link java.util.Calendar}.
 */
public final class ISO8601CalendarConverter {

	/**
	 * The offset is read in the RFC 822 form (+hhmm), to which "Z" and "+hh:mm" are brought first.
	 */
	private static final String ISO8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

	private ISO8601CalendarConverter() {}

	/**
	 * Converte uma data e hora ISO 8601 num {@link java.util.Calendar} do fuso horário do aparelho.
	 * Accepts "Z", "+hhmm" or "+hh:mm" as the offset; fractions of a second are dropped.
	 * @param iso8601 Data e hora no formato ISO 8601, com segundos e fuso.
	 * @return O {@link java.util.Calendar} no instante dado.
	 * @throws ParseException O texto não está no formato esperado.
	 */
	public static Calendar getCalendar(String iso8601) throws ParseException {
		if (iso8601 == null) {
			throw new ParseException("Null date", 0);
		}
		String normalized = iso8601.trim();
		if (normalized.endsWith("Z") || normalized.endsWith("z")) {
			normalized = normalized.substring(0, normalized.length() - 1) + "+0000";
		}
		// "+hh:mm" -> "+hhmm"
		normalized = normalized.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
		// "ss.SSS" -> "ss"
		normalized = normalized.replaceAll("(T\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1");
		// SimpleDateFormat is not thread-safe, so one is built per call.
		SimpleDateFormat dateFormat = new SimpleDateFormat(ISO8601_PATTERN, Locale.US);
		dateFormat.setLenient(false);
		Date date = dateFormat.parse(normalized);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
