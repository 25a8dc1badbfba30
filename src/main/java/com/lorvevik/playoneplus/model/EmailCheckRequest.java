/*
 * Carries an email address with mac and device_id values, set once through the constructor; the
 * class has no getters or setters.
 */
package com.lorvevik.playoneplus.model;

public class EmailCheckRequest {
    private String email;
    private String mac;
    private String device_id;

    public EmailCheckRequest(String email, String mac, String device_id) {
        this.email = email;
        this.mac = mac;
        this.device_id = device_id;
    }
}
