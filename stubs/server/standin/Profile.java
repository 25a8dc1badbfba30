package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account screen's endpoints against users.json: the account and its support contact
 * (resellers.json, else the general support of support.json), changing or linking the account's
 * email with codes "sent" to the addresses (printed, as the stand-in has no mail) and unlinking a
 * device. A device acts for an account only when it is one of that account's devices.
 */
final class Profile {
    private final StandInData data;
    /** Pending codes per account and device: "current" for the present email, else the new email's. */
    private final Map<String, String> currentCodes = new ConcurrentHashMap<>();
    private final Map<String, String[]> newEmailCodes = new ConcurrentHashMap<>();
    private final Set<String> validated = ConcurrentHashMap.newKeySet();

    Profile(StandInData data) {
        this.data = data;
    }

    /** tv_account: the account of user_id, asked from one of its devices (mac or device_id). */
    JsonObject account(StandInServer.Request request) {
        JsonObject user = data.find("users.json", "user_id", request.param("user_id"));
        if (user == null) return SignIn.failure("Conta não encontrada");
        JsonObject owner = owner(request);
        if (owner == null || !owner.get("user_id").equals(user.get("user_id"))) return SignIn.failure("Aparelho não pertence à conta");
        return accountData(user);
    }

    /** tv_device_support: the account and support contact of the device's owner. */
    JsonObject deviceSupport(StandInServer.Request request) {
        JsonObject user = owner(request);
        return user == null ? SignIn.failure("Dispositivo não encontrado") : accountData(user);
    }

    /** tv_public_support: the general support contact. */
    JsonObject publicSupport() {
        return generalSupport(SignIn.success("Suporte geral"));
    }

    JsonObject currentEmail(StandInServer.Request request) {
        JsonObject user = deviceUser(request);
        if (user == null) return SignIn.failure("Conta ou aparelho inválido");
        JsonObject answer = SignIn.success("Email atual");
        answer.add("user_id", user.get("user_id"));
        answer.add("user_email", user.get("email"));
        return answer;
    }

    JsonObject sendCodeToCurrentEmail(StandInServer.Request request) {
        JsonObject user = deviceUser(request);
        if (user == null) return SignIn.failure("Conta ou aparelho inválido");
        String email = user.get("email").getAsString();
        if (email.isEmpty()) return SignIn.failure("A conta não tem email");
        currentCodes.put(key(request), SignIn.sendCode(email));
        return SignIn.success("Código enviado para " + email);
    }

    JsonObject validateCurrentEmailCode(StandInServer.Request request) {
        String code = currentCodes.get(key(request));
        if (deviceUser(request) == null || code == null || !code.equals(request.param("verification_code"))) {
            return SignIn.failure("Código inválido");
        }
        currentCodes.remove(key(request));
        validated.add(key(request));
        return SignIn.success("Código validado");
    }

    /** A new email needs the present one confirmed first, unless the account has none (linking). */
    JsonObject sendCodeToNewEmail(StandInServer.Request request) {
        JsonObject user = deviceUser(request);
        String email = request.param("new_email");
        if (user == null || email == null || !email.contains("@")) return SignIn.failure("Conta ou email inválido");
        if (!user.get("email").getAsString().isEmpty() && !validated.contains(key(request))) {
            return SignIn.failure("Confirme o email atual primeiro");
        }
        newEmailCodes.put(key(request), new String[]{email, SignIn.sendCode(email)});
        return SignIn.success("Código enviado para " + email);
    }

    JsonObject confirmNewEmail(StandInServer.Request request) {
        String[] pending = newEmailCodes.get(key(request));
        if (deviceUser(request) == null || pending == null || !pending[1].equals(request.param("new_email_code"))) {
            return SignIn.failure("Código inválido");
        }
        newEmailCodes.remove(key(request));
        validated.remove(key(request));
        String userId = request.param("user_id");
        JsonArray users = data.array("users.json");
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("user_id").getAsString().equals(userId)) user.addProperty("email", pending[0]);
        }
        data.put("users.json", users);
        JsonObject answer = SignIn.success("Email alterado");
        answer.addProperty("user_email", pending[0]);
        return answer;
    }

    /** unlinkDevice: the account's email and password, and the device (device_id or mac) to remove. */
    JsonObject unlinkDevice(StandInServer.Request request) {
        String email = request.param("email");
        String deviceId = request.param("device_id");
        String mac = Accounts.normalizeMac(request.param("mac"));
        JsonArray users = data.array("users.json");
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (email == null || email.isEmpty() || !email.equals(user.get("email").getAsString())) continue;
            if (!user.has("password") || !user.get("password").getAsString().equals(request.param("password"))) {
                return SignIn.failure("Email ou senha inválidos");
            }
            JsonArray devices = user.getAsJsonArray("devices");
            for (int i = 0; i < devices.size(); i++) {
                JsonObject device = devices.get(i).getAsJsonObject();
                if (device.get("device_id").getAsString().equals(deviceId)
                        || (!mac.isEmpty() && mac.equals(Accounts.normalizeMac(device.get("mac").getAsString())))) {
                    devices.remove(i);
                    data.put("users.json", users);
                    return SignIn.success("Aparelho desvinculado");
                }
            }
            return SignIn.failure("Aparelho não vinculado a esta conta");
        }
        return SignIn.failure("Email ou senha inválidos");
    }

    private JsonObject accountData(JsonObject user) {
        JsonObject answer = SignIn.success("Conta encontrada");
        answer.addProperty("role", "client");
        answer.add("plan_name", user.get("package_title"));
        if (user.has("activation_code")) answer.add("activation_code", user.get("activation_code"));
        JsonObject reseller = user.has("reseller_id")
                ? data.find("resellers.json", "id", user.get("reseller_id").getAsString()) : null;
        if (reseller == null) return generalSupport(answer);
        answer.addProperty("support_source", "reseller");
        answer.add("reseller_id", reseller.get("id"));
        answer.add("reseller_name", reseller.get("name"));
        answer.add("reseller_whatsapp", reseller.get("whatsapp"));
        answer.add("reseller_message", reseller.get("message"));
        answer.addProperty("support_available", !reseller.get("whatsapp").getAsString().isEmpty());
        return answer;
    }

    private JsonObject generalSupport(JsonObject answer) {
        JsonObject support = data.object("support.json");
        answer.addProperty("support_source", "general_admin");
        answer.add("support_name", support.get("name"));
        answer.add("support_whatsapp", support.get("whatsapp"));
        answer.add("support_message", support.get("message"));
        answer.addProperty("support_available", !support.get("whatsapp").getAsString().isEmpty());
        return answer;
    }

    /** The owner of the asking device (its mac or device_id), or null. */
    private JsonObject owner(StandInServer.Request request) {
        return Accounts.deviceOwner(data, request.param("mac"), request.param("device_id"));
    }

    /** The account of user_id when device_id is one of its devices, or null. */
    private JsonObject deviceUser(StandInServer.Request request) {
        JsonObject user = data.find("users.json", "user_id", request.param("user_id"));
        String deviceId = request.param("device_id");
        return user != null && deviceId != null && Accounts.hasDevice(user, deviceId) ? user : null;
    }

    private static String key(StandInServer.Request request) {
        return request.param("user_id") + "\n" + request.param("device_id");
    }
}
