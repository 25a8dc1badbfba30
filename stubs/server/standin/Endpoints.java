package standin;

/**
 * Every endpoint of the stand-in, registered in one place: its path under the API base and the
 * method that answers it. A later endpoint is one more line here.
 */
final class Endpoints {

    private Endpoints() {
    }

    static void register(StandInServer server) {
        StandInData data = server.data();
        server.add("config", request -> data.object("config.json"));
        server.add("check_user_subscription_status",
                request -> Accounts.subscription(data, request.param("user_id"), null));
        server.add("check_subscription_status_with_device",
                request -> Accounts.subscription(data, request.param("user_id"), request.param("device_id")));
        server.add("all_tv_channel_by_category", request -> data.array("channels.json"));

        // The start: device sign-in, linking an email, the app's settings and update
        SignIn signIn = new SignIn(data);
        server.add("check_email_exists", signIn::checkEmailExists);
        server.add("login", signIn::login);
        server.add("save_user_email", signIn::saveUserEmail);
        server.add("verify_code", signIn::verifyCode);
        server.add("tv_app_settings", request -> AppRemote.settings(data, request));
        server.add("tv_app_update", request -> AppRemote.update(data, request));

        // Player: playable address, XMLTV guide and live stream of each channel
        server.add("play_channel_v2", request -> LiveStreams.playUrl(data, request));
        for (com.google.gson.JsonElement channel : LiveStreams.channels(data)) {
            String slug = channel.getAsJsonObject().get("slug").getAsString();
            server.add("epg/" + slug + ".xml", request -> LiveStreams.guide(data, slug));
            server.add("live/" + slug + "/mpegts", request -> LiveStreams.mpegTs(slug));
        }

        // Details screen: a title's details with related titles, its files, Minha Lista
        server.add("single_details", request -> Catalog.singleDetails(data, request));
        Catalog.registerMedia(server);
        Favorites favorites = new Favorites(data);
        server.add("add_favorite", favorites::add);
        server.add("remove_favorite", favorites::remove);
        server.add("verify_favorite_list", favorites::verify);
        server.add("favorite", favorites::page);

        // Home shell and home page: home rows, sports events, the TV notification centre
        server.add("home_content", request -> Home.homeContent(data));
        server.add("sports_events", request -> Home.sportsEvents(data));
        Notifications notifications = new Notifications(data);
        server.add("tv_notifications", notifications::list);
        server.add("tv_notifications_read", notifications::markRead);

        // Catalogue pages and grids: the lists, titles by list, filtered search
        server.add("all_genre", request -> CatalogLists.page(data.array("genres.json"), request));
        server.add("all_country", request -> data.array("countries.json"));
        server.add("all_provider", request -> CatalogLists.page(data.array("providers.json"), request));
        server.add("all_saga", request -> CatalogLists.page(data.array("sagas.json"), request));
        server.add("movies", request -> CatalogLists.titles(data, "0", request));
        server.add("tvseries", request -> CatalogLists.titles(data, "1", request));
        server.add("content_by_genre_id", request -> CatalogLists.titlesOf(data, "genres.json", request));
        server.add("content_by_provider_id", request -> CatalogLists.titlesOf(data, "providers.json", request));
        server.add("content_by_country_id", request -> CatalogLists.titlesOf(data, "countries.json", request));
        server.add("content_by_saga_id", request -> CatalogLists.titlesOf(data, "sagas.json", request));
        server.add("search", request -> CatalogLists.search(data, request));

        // Account and profile: account and support contact, email change, unlinking a device
        Profile profile = new Profile(data);
        server.add("tv_account", profile::account);
        server.add("tv_device_support", profile::deviceSupport);
        server.add("tv_public_support", request -> profile.publicSupport());
        server.add("get_current_email", profile::currentEmail);
        server.add("send_code_to_current_email", profile::sendCodeToCurrentEmail);
        server.add("validate_current_email_code", profile::validateCurrentEmailCode);
        server.add("send_code_to_new_email", profile::sendCodeToNewEmail);
        server.add("confirm_new_email", profile::confirmNewEmail);
        server.add("unlinkDevice", profile::unlinkDevice);

        // Search: suggestions while typing
        server.add("search_suggestions", request -> Search.suggestions(data, request));
    }
}
