/*
 * Writes an amount in capital Spanish words for pesos, with the cents as a fraction, as receipts in
 * Mexico print it: 1234.5 gives "MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N.". RouteClose
 * prints it under the totals of a reprinted ticket. The amount is rounded to cents half-up from its
 * decimal text, so 0.285 gives 29 cents.
 */
package beltavel.apps.tips;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CurrencytoWords {

	static final String[] UNIDADES = { "", "UNO", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE",
			"OCHO", "NUEVE", "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS",
			"DIECISIETE", "DIECIOCHO", "DIECINUEVE", "VEINTE", "VEINTIUNO", "VEINTIDOS", "VEINTITRES",
			"VEINTICUATRO", "VEINTICINCO", "VEINTISEIS", "VEINTISIETE", "VEINTIOCHO", "VEINTINUEVE" };
	static final String[] DECENAS = { "", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA",
			"SETENTA", "OCHENTA", "NOVENTA" };
	static final String[] CENTENAS = { "", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS",
			"QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS" };

	/**
	 * Returns the amount in words, for example 21 gives "VEINTIUN PESOS 00/100 M.N.", 1 gives
	 * "UN PESO 00/100 M.N." and 2000000 gives "DOS MILLONES DE PESOS 00/100 M.N.".
	 */
	public String currtowords(double amount) {
		// Double.toString gives the shortest decimal text of the amount, so the rounding works on
		// the digits that were meant and not on the binary value just below them.
		BigDecimal cantidad = new BigDecimal(Double.toString(amount)).setScale(2, RoundingMode.HALF_UP);
		long pesos = cantidad.longValue();
		int centavos = cantidad.subtract(new BigDecimal(pesos)).movePointRight(2).intValue();

		String letras;
		if (pesos == 0) {
			letras = "CERO PESOS";
		} else if (pesos == 1) {
			letras = "UN PESO";
		} else if (pesos % 1000000 == 0) {
			// Exact millions take "DE": UN MILLON DE PESOS, DOS MILLONES DE PESOS.
			letras = numero(pesos) + " DE PESOS";
		} else {
			letras = numero(pesos) + " PESOS";
		}
		return letras + " " + (centavos < 10 ? "0" : "") + centavos + "/100 M.N.";
	}

	/**
	 * Words for n above 0. A final UNO stands before a noun, so it becomes UN (VEINTIUN PESOS,
	 * TREINTA Y UN MIL).
	 */
	String numero(long n) {
		String letras = "";
		long millones = n / 1000000;
		long resto = n % 1000000;
		if (millones == 1) {
			letras = "UN MILLON";
		} else if (millones > 1) {
			letras = numero(millones) + " MILLONES";
		}
		long miles = resto / 1000;
		long unidades = resto % 1000;
		if (miles == 1) {
			letras = junta(letras, "MIL");
		} else if (miles > 1) {
			letras = junta(letras, centenas((int) miles) + " MIL");
		}
		if (unidades > 0) {
			letras = junta(letras, centenas((int) unidades));
		}
		return letras;
	}

	/** Words for 1 to 999: CIEN alone, CIENTO before tens or units; a final UNO becomes UN. */
	String centenas(int n) {
		String letras;
		int c = n / 100;
		int du = n % 100;
		if (n == 100) {
			return "CIEN";
		}
		letras = CENTENAS[c];
		if (du > 0) {
			String d;
			if (du < 30) {
				d = UNIDADES[du];
			} else {
				d = DECENAS[du / 10];
				if (du % 10 > 0) {
					d = d + " Y " + UNIDADES[du % 10];
				}
			}
			if (d.endsWith("UNO")) {
				d = d.substring(0, d.length() - 1);
			}
			letras = junta(letras, d);
		}
		return letras;
	}

	/** Joins two parts with a space, leaving out an empty one. */
	String junta(String a, String b) {
		if (a.equals("")) {
			return b;
		}
		return a + " " + b;
	}
}
