/*
 * Guides the user toward Android's all-files access permission so the app can use a public folder
 * on a portable drive, showing TvStorageDialog messages chosen by API level and current grant.
 * explainAndRequest picks one of three dialogs, and only the ungranted case on API 30 or later
 * offers a button that runs openSettings. openSettings tries the app-specific permission screen,
 * then the general list, and shows a dialog when neither opens. The class holds no state and
 * cannot be instantiated.
 */
package com.lorvevik.playoneplus.offline;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.lorvevik.playoneplus.utils.DebugLog;

/**
 * Explains and requests the all-files permission needed for the public HD
 * folder, opening the system settings when possible.
 */
public final class PublicHdAccess {

    public static void explainAndRequest(Activity activity) {
        // Skips dialogs for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) return;
        // Below API 30 the all-files permission does not exist, so only an explanation is shown,
        // with no action button.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            TvStorageDialog.show(activity, "HD portátil",
                    "Este Android não possui a autorização de todos os arquivos. Use o seletor de pastas do sistema para liberar PlayOnePlusOffline. A pasta particular Android/data não será usada para novos vídeos portáteis.",
                    "Entendi", null, "Voltar", null);
            return;
        }
        // A granted permission is reported but not treated as proof that the drive is writable.
        if (hasAllFilesAccess()) {
            TvStorageDialog.show(activity, "Permissão concedida — conferir HD",
                    "Acesso a todos os arquivos já foi autorizado, mas isto NÃO prova que o firmware permite gravar neste HD. Volte ao menu Destino, aguarde a verificação da pasta pública e abra Diagnosticar HD se ainda aparecer sem acesso. O app não usará Android/data como substituto silencioso.",
                    "Entendi", null, "Voltar", null);
            return;
        }
        TvStorageDialog.show(activity, "Autorizar HD portátil",
                "Para levar o mesmo HD a outra TV, filmes, séries, gravações, catálogo e chave precisam ficar em HD/PlayOnePlusOffline, fora de Android/data.\n\n"
                        + "O Android desta TV não tem seletor de pastas. A opção abaixo abre as configurações do SISTEMA: conceda 'Acesso a todos os arquivos' ao PlayOne+. Ao voltar, abra Destino novamente. A permissão somente será aceita se o app conseguir ler e escrever um arquivo de teste no HD.\n\n"
                        + "Se o firmware não oferecer essa tela ou bloquear a pasta pública, o app NÃO salvará arquivos como 'portáteis' em uma pasta privada.",
                "Abrir configurações", () -> openSettings(activity),
                "Cancelar", null);
    }

    public static void openSettingsFromDialog(Activity activity) { openSettings(activity); }

    public static boolean hasAllFilesAccess() {
        // The SDK check short-circuits first, so isExternalStorageManager, added in API 30, is not
        // called on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager();
    }

    public static void openSettings(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        // First tries the settings page for this package, addressed by a package: URI.
        try {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            return;
        } catch (ActivityNotFoundException | SecurityException firstTry) {
            DebugLog.w("PlayOneUsb", "App-specific all-files settings unavailable", firstTry);
        }
        try {
            // Second try: the system-wide list of apps with all-files access.
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            return;
        } catch (ActivityNotFoundException | SecurityException secondTry) {
            DebugLog.w("PlayOneUsb", "All-files settings unavailable", secondTry);
        }

        // Neither permission screen could be opened on this firmware.
        TvStorageDialog.show(activity, "Firmware sem tela de permissão",
                "O Android não abriu as configurações de acesso a todos os arquivos. Não é possível autorizar a pasta pública automaticamente. O HD foi reconhecido, mas ainda não está liberado para a biblioteca portátil. Confira Diagnosticar HD. Não desinstale o app nem formate o disco.",
                "Entendi", null, "Voltar", null);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private PublicHdAccess() { }
}
