package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;

import androidx.leanback.app.BrowseSupportFragment;

import java.util.List;

/**
 * A leanback browse host for the shell's sections: HomeFragment asks it to switch section with
 * setSelectedPosition, which BrowseSupportFragment provides. It also declares the Card and CardRow
 * models the account hub builds its cards from.
 */
public class HomeNewFragment extends BrowseSupportFragment {

    /**
     * Receives the public IP of the device once it is known.
     */
    public interface IPCallback {
        void onIPReceived(String ip);
    }

    /**
     * One card of a row. Its image is a drawable of the app given by name, so cards can be built
     * from plain data.
     */
    public static class Card {
        public enum Type {
            MOVIE,
            SETTINGS
        }

        private int mId;
        private String mTitle = "";
        private String mDescription = "";
        private Type mType;
        private String mLocalImageResource;

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        public Type getType() {
            return mType;
        }

        public void setType(Type type) {
            mType = type;
        }

        public void setLocalImageResource(String localImageResource) {
            mLocalImageResource = localImageResource;
        }

        /**
         * The drawable id for the image name, or 0 when there is no name or no such drawable.
         */
        public int getLocalImageResourceId(Context context) {
            if (mLocalImageResource == null || mLocalImageResource.isEmpty()) return 0;
            return context.getResources().getIdentifier(mLocalImageResource, "drawable", context.getPackageName());
        }
    }

    /**
     * A titled row of cards.
     */
    public static class CardRow {
        private String mTitle;
        private List<Card> mCards;

        public String getTitle() {
            return mTitle;
        }

        public void setmTitle(String title) {
            mTitle = title;
        }

        public List<Card> getCards() {
            return mCards;
        }

        public void setmCards(List<Card> cards) {
            mCards = cards;
        }
    }
}
