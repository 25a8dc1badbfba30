package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Live channels of channels.json: the playable address of a channel (play_channel_v2), its XMLTV
 * guide built from the daily schedule in epg.json, and its live MPEG-TS stream.
 */
final class LiveStreams {

    private static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");

    private LiveStreams() {
    }

    /** Every channel of every category. */
    static JsonArray channels(StandInData data) {
        JsonArray all = new JsonArray();
        for (JsonElement category : data.array("channels.json")) {
            for (JsonElement channel : category.getAsJsonObject().getAsJsonArray("channels")) all.add(channel);
        }
        return all;
    }

    /**
     * The address the app plays for a channel's "play_stream": its live playlist, tagged with the
     * device that asked. A stream no channel has gets an error.
     */
    static JsonObject playUrl(StandInData data, StandInServer.Request request) {
        JsonObject answer = new JsonObject();
        String stream = request.param("stream");
        for (JsonElement element : channels(data)) {
            JsonObject channel = element.getAsJsonObject();
            if (stream != null && channel.has("play_stream") && stream.equals(channel.get("play_stream").getAsString())) {
                answer.addProperty("status", "ok");
                answer.addProperty("url", "${server}/v130/live/" + channel.get("slug").getAsString() + "/index.m3u8?device_id="
                        + (request.param("device_id") == null ? "" : request.param("device_id")));
                return answer;
            }
        }
        answer.addProperty("status", "error");
        answer.addProperty("message", "canal não encontrado");
        return answer;
    }

    /** The channel's guide for yesterday, today and tomorrow, in XMLTV. */
    static StandInServer.Raw guide(StandInData data, String slug) {
        ZoneId zone = ZoneId.systemDefault();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        JsonObject schedules = data.object("epg.json");
        if (schedules.has(slug)) {
            LocalDate today = LocalDate.now(zone);
            for (int day = -1; day <= 1; day++) {
                LocalDate date = today.plusDays(day);
                for (JsonElement element : schedules.getAsJsonArray(slug)) {
                    JsonObject programme = element.getAsJsonObject();
                    xml.append("  <programme start=\"").append(time(date, programme.get("start").getAsString(), zone))
                            .append("\" stop=\"").append(time(date, programme.get("stop").getAsString(), zone))
                            .append("\" channel=\"").append(slug).append("\">\n")
                            .append("    <title>").append(programme.get("title").getAsString()).append("</title>\n")
                            .append("    <desc>").append(programme.get("desc").getAsString()).append("</desc>\n")
                            .append("  </programme>\n");
                }
            }
        }
        xml.append("</tv>\n");
        return new StandInServer.Raw("application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String time(LocalDate date, String hhmm, ZoneId zone) {
        ZonedDateTime at = "24:00".equals(hhmm)
                ? date.plusDays(1).atStartOfDay(zone)
                : date.atTime(LocalTime.parse(hhmm)).atZone(zone);
        return at.format(XMLTV_TIME);
    }

    /**
     * The channel's live MPEG-TS: 188-byte packets (sync byte 0x47, the channel's packet id, a
     * running continuity counter) sent until the client goes away.
     */
    static InputStream mpegTs(String slug) {
        int pid = 0x100 + Math.abs(slug.hashCode() % 0x1000);
        return new InputStream() {
            private final byte[] packet = new byte[188];
            private int offset = packet.length;
            private int counter;

            @Override
            public int read() {
                if (offset == packet.length) nextPacket();
                return packet[offset++] & 0xff;
            }

            @Override
            public int read(byte[] into, int off, int len) {
                if (offset == packet.length) nextPacket();
                int n = Math.min(len, packet.length - offset);
                System.arraycopy(packet, offset, into, off, n);
                offset += n;
                return n;
            }

            private void nextPacket() {
                if (counter % 64 == 0) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IllegalStateException("stream stopped");
                    }
                }
                packet[0] = 0x47;
                packet[1] = (byte) ((pid >> 8) & 0x1f);
                packet[2] = (byte) pid;
                packet[3] = (byte) (0x10 | (counter & 0x0f));
                for (int i = 4; i < packet.length; i++) packet[i] = (byte) 0xff;
                counter++;
                offset = 0;
            }
        };
    }
}
