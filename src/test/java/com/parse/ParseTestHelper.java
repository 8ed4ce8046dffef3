package com.parse;

/** Parse guarda estado estatico: cada prueba arranca la aplicacion, y con ella Parse, de nuevo. */
public class ParseTestHelper {
	public static void destroy() {
		Parse.destroy();
	}
}
