package com.lorvevik.playoneplus.model.config;

import java.io.Serializable;

/**
 * The "app_config" block of the server configuration, stored with it as JSON.
 */
public class AppConfig implements Serializable {
}
