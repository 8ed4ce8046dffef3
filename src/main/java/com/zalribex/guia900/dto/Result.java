package com.zalribex.guia900.dto;

import com.zalribex.zs.utils.ZSResult;

/**
 * Resultado de la ejecución de un método
 */
public class Result extends ZSResult {
	
}
