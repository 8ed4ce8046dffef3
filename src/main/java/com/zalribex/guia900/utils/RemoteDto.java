package com.zalribex.guia900.utils;

import com.zalribex.zs.utils.ZSRemoteDto;

/**
 * Base de los DTO de la app: la carga remota vive en ZSRemoteDto.
 */
public class RemoteDto extends ZSRemoteDto {
}
