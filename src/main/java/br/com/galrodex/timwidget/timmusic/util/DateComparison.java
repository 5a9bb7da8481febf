package br.com.galrodex.timwidget.timmusic.util;

import java.util.Date;

/**
 * Conjunto de métodos úteis para comparação de datas.
 */
public final class DateComparison {
	
	private static final String NULL_DATES_MESSAGE
		= "Either one of the dates must not be null";
    
	private DateComparison() {}
	
	/**
	 * Aponta a mais recente das duas datas passadas como argumento.
	 * Se a data for inválida (nula), a outra data será escolhida.
	 * @param firstDate Primeira data.
	 * @param secondDate Segunda data.
	 * @return A data mais recente. Esta não pode ser nula.
	 * Caso ambos os argumentos sejam nulos, a exceção será lançada.
	 * @exception NullPointerException Ambas as datas são nulas.
	 */
	public static Date getMostRecent(Date firstDate,
	        Date secondDate) {
		// A null date makes after() throw NullPointerException. The catch then keeps whichever
		// date is non-null.
		try {
            // Equal dates fall through here too, so a tie returns secondDate.
            if (!firstDate.after(secondDate)) {
            	firstDate = secondDate;
            }
        } catch (NullPointerException e) {
        	// In case one of the times given is lacking a date, it is blindly set as the most recent
        	if (firstDate == null) {
        		if (secondDate == null) {
        			// Reached only when both dates are null.
        			throw new NullPointerException(NULL_DATES_MESSAGE);
        		}
	        	firstDate = secondDate;
	        }
        }
		return firstDate;
	}
}
