package com.zalribex.guia900.utils;

import com.zalribex.guia900.activity.MainActivity;

public class Constants {

	/**
	 * Letras del listado y del menu lateral, en su orden. "0-9" agrupa las empresas que no empiezan
	 * por letra.
	 */
	public static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "Ñ",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0-9"};

	/**
	 * Prefijos de tarificacion especial que se comprueban al marcar.
	 */
	public static final String[] PREFIJOS_LLAMADAS = {"901", "902", "905", "803", "806", "807"};

	/**
	 * Activity que abren las notificaciones de Parse.
	 */
	public static final Class<?> PARSE_DEFAULT_ACTIVITY = MainActivity.class;
}
