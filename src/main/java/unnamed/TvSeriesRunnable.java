/*
 * Runnable that hands a fetched MovieList back to its repository, calling the episodes handler for
 * code 0 and the seasons handler otherwise. Repository, list and code are fixed at construction,
 * so the task can be created now and run later with no extra arguments.
 */
package unnamed;

import com.lorvevik.playoneplus.database.TvSeries.TvSeriesRepository;
import com.lorvevik.playoneplus.model.MovieList;

public final class TvSeriesRunnable implements Runnable {
    public final MovieList list;
    public final TvSeriesRepository repository;
    public final int which;

    public TvSeriesRunnable(TvSeriesRepository tvSeriesRepository, MovieList movieList, int which) {
        this.which = which;
        this.repository = tvSeriesRepository;
        this.list = movieList;
    }

    @Override
    public final void run() {
        int i = this.which;
        MovieList movieList = this.list;
        TvSeriesRepository tvSeriesRepository = this.repository;
        switch (i) {
            case 0:
                TvSeriesRepository.onEpisodesFetched(tvSeriesRepository, movieList);
                return;
            // Any nonzero code, not only 1, is treated as a seasons result.
            default:
                TvSeriesRepository.onSeasonsFetched(tvSeriesRepository, movieList);
                return;
        }
    }
}
