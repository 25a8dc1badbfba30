package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device sign-in against users.json: a device is known by its MAC or device id (Accounts), and an
 * email is linked to an account by a code the stand-in "sends" to it: it has no mail, so the code
 * is printed on its output.
 */
final class SignIn {
    private final StandInData data;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    SignIn(StandInData data) {
        this.data = data;
    }

    /** Whether this device belongs to an account, and that account's id and email. */
    JsonObject checkEmailExists(StandInServer.Request request) {
        JsonObject user = Accounts.deviceOwner(data, request.param("mac"), request.param("device_id"));
        if (user == null && request.param("email") != null) user = data.find("users.json", "email", request.param("email"));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", user != null);
        if (user == null) {
            answer.addProperty("message", "Dispositivo não encontrado");
            return answer;
        }
        answer.add("user_id", user.get("user_id"));
        answer.add("user_email", user.get("email"));
        return answer;
    }

    /** Signs in the account this device belongs to. */
    JsonObject login(StandInServer.Request request) {
        JsonObject user = Accounts.deviceOwner(data, request.param("mac"), request.param("device_id"));
        if (user == null) return failure("Dispositivo não vinculado a uma conta");
        JsonObject answer = new JsonObject();
        answer.add("user_id", user.get("user_id"));
        answer.add("name", user.get("name"));
        answer.add("email", user.get("email"));
        return answer;
    }

    /** Starts linking an email to the account: a code goes to that address. */
    JsonObject saveUserEmail(StandInServer.Request request) {
        String userId = request.param("user_id");
        String email = request.param("user_email");
        if (data.find("users.json", "user_id", userId) == null || email == null || !email.contains("@")) {
            return failure("Conta ou e-mail inválido");
        }
        codes.put(userId + "\n" + email, sendCode(email));
        return success("Código enviado para " + email);
    }

    /** Confirms the code sent to the email: the email becomes the account's. */
    JsonObject verifyCode(StandInServer.Request request) {
        String userId = request.param("user_id");
        String email = request.param("user_email");
        String code = codes.get(userId + "\n" + email);
        if (code == null || !code.equals(request.param("code"))) return failure("Código inválido");
        codes.remove(userId + "\n" + email);
        JsonArray users = data.array("users.json");
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("user_id").getAsString().equals(userId)) user.addProperty("email", email);
        }
        data.put("users.json", users);
        return success("E-mail vinculado");
    }

    /** A new six-digit code "sent" to the email: printed, as the stand-in has no mail. */
    static String sendCode(String email) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        System.out.println("Stand-in: código para " + email + ": " + code);
        return code;
    }

    static JsonObject success(String message) {
        return answer(true, message);
    }

    static JsonObject failure(String message) {
        return answer(false, message);
    }

    private static JsonObject answer(boolean status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }
}
