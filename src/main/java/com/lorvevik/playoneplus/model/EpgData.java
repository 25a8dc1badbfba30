/*
 * Pairs a list of channels with a list of programmes, readable only through getters; nothing here
 * sets either field.
 */
package com.lorvevik.playoneplus.model;

import java.util.List;

public class EpgData {
    private List<Channel> channels;
    private List<EpgProgram> programmes;

    public List<Channel> getChannels() {
        return channels;
    }

    public List<EpgProgram> getProgrammes() {
        return programmes;
    }
}
