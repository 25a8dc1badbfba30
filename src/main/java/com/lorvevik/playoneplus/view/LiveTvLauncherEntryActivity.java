package com.lorvevik.playoneplus.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvevik.playoneplus.utils.TvDisplayCompat;

/**
 * Ponto de entrada que reencaminha sempre para {@link LiveTvLauncherActivity}
 * numa nova tarefa, limpando as atividades acima dela, e fecha-se em seguida.
 */
public class LiveTvLauncherEntryActivity extends Activity {

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the context before super means this activity's resources and layouts resolve
        // through TvDisplayCompat.
        super.attachBaseContext(TvDisplayCompat.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent next = new Intent(this, LiveTvLauncherActivity.class);
        // CLEAR_TOP removes any activities above an existing LiveTvLauncherActivity in its task
        // instead of stacking another one on top.
        next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(next);
        // Finishing right away keeps this entry screen out of the back stack.
        finish();
    }
}
