/*
 * Checks the stored subscription status off the main thread and, if it is not active, sends the
 * user from playback to the content's details screen. doInBackground reads DatabaseHelper's
 * active-status data. onPostExecute runs on the main thread, compares the status with "active" and
 * builds the redirect intent from the PlaybackModel.
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.VideoDetailsActivity;

public class CheckDatabaseTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private PlaybackModel model;

    public CheckDatabaseTask(Context context, PlaybackModel model) {
        this.context = context;
        this.model = model;
    }

    @Override
    public String doInBackground(Void... voids) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // When no status is stored, it counts as "inactive", so the redirect happens.
        if (databaseHelper.getActiveStatusData() != null) {
            return databaseHelper.getActiveStatusData().getStatus();
        } else {
            return "inactive";
        }

    }

    @Override
    public void onPostExecute(String activeStatus) {
        // Exact, case-sensitive match: any other value redirects.
        if (!activeStatus.equals("active")) {
            Intent intent = new Intent(context, VideoDetailsActivity.class);
            intent.putExtra("type", model.getCategory());
            intent.putExtra("id", model.getMovieId());
            intent.putExtra("thumbImage", model.getCardImageUrl());
            context.startActivity(intent);
            // Only a PlayerActivity host is closed, so the player does not stay behind the details
            // screen.
            if (context instanceof PlayerActivity) {
                ((PlayerActivity) context).finish();
            }
        }
    }
}
