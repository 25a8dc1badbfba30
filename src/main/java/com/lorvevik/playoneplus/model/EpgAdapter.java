/*
 * Fills a RecyclerView with one day's EPG programs, or shows a single placeholder row while
 * loading or when the day has none. Callers switch modes through showLoading,
 * showNoProgramsForSelectedDay and setEpgPrograms; each resets both flags and the list before
 * notifyDataSetChanged, and binding checks the flags first. setEpgPrograms also scrolls to the
 * program airing now, and row clicks go to up to two listeners.
 */
package com.lorvevik.playoneplus.model;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playoneplus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgViewHolder> {

    private List<EpgProgram> epgPrograms;
    private Context context;
    private OnItemClickListener listener;

    /**
     * Placeholder modes: while either is set, the adapter reports one row and binding shows a
     * message instead of a program; the three mode methods keep at most one of them true.
     */
    private boolean isLoading = false;
    private boolean noPrograms = false;

    private SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", new Locale("pt", "BR"));

    /**
     * Used only to scroll to the current program after new data arrives; when it is null, no
     * scroll happens.
     */
    private RecyclerView recyclerView;

    private EpgViewHolder currentProgramViewHolder;

    public interface OnItemClickListener {
        void onItemClick(EpgProgram program);
    }

    public EpgAdapter(Context context, List<EpgProgram> epgPrograms, RecyclerView recyclerView) {
        this.context = context;
        this.epgPrograms = epgPrograms;
        this.recyclerView = recyclerView;
    }

    private OnProgramClickListener programClickListener;

    public interface OnProgramClickListener {
        void onProgramSelected(EpgProgram program);
    }

    /**
     * Returns 1 in either placeholder mode even though the list is then empty, and 0 for a null
     * list.
     */
    @Override
    public int getItemCount() {
        if (isLoading) return 1;
        if (noPrograms) return 1;
        return epgPrograms != null ? epgPrograms.size() : 0;
    }

    @Override
    public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_item_layout, parent, false);
        return new EpgViewHolder(view, listener, epgPrograms);
    }

    @Override
    public void onBindViewHolder(EpgViewHolder holder, int position) {

        // Placeholder rows clear both listeners because holders are recycled; a holder last bound
        // to a program would otherwise keep opening that program on click or key press.
        if (isLoading) {
            holder.programTitle.setText(context.getString(R.string.epg_loading));
            holder.programDescription.setVisibility(View.GONE);
            holder.programTime.setVisibility(View.GONE);
            holder.currentIndicator.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnKeyListener(null);
            return;
        }

        if (noPrograms) {
            holder.programTitle.setText(context.getString(R.string.epg_day_unavailable));
            holder.programDescription.setVisibility(View.GONE);
            holder.programTime.setVisibility(View.GONE);
            holder.currentIndicator.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnKeyListener(null);
            return;
        }

        EpgProgram program = epgPrograms.get(position);

        // Both listener fields are read when the row is clicked, not when it is bound, so either
        // may be set after binding; each is skipped if null.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(program);
            if (programClickListener != null) programClickListener.onProgramSelected(program);
        });

        // Keep focus on the first/last item instead of leaving the list with the D-pad
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            int pos = holder.getAdapterPosition();
            // Taken from getItemCount when the key arrives, so it matches the list as it is after
            // any later update.
            int last = getItemCount() - 1;

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && pos == 0) {
                v.requestFocus();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && pos == last) {
                v.requestFocus();
                return true;
            }
            return false;
        });

        holder.programTitle.setText(program.getTitle());
        holder.programTime.setVisibility(View.VISIBLE);

        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String startTime = sdfTime.format(program.getStartTime());
        String endTime = sdfTime.format(program.getEndTime());

        Date now = new Date();
        // Strict on both ends: a 14:00–15:00 program counts as current at 14:30, but not at
        // exactly 14:00 or 15:00.
        boolean isCurrentProgram = program.getStartTime().before(now) && program.getEndTime().after(now);

        // The description text is set for every program and only its visibility changes, so the
        // focus listener can reveal it later for any row.
        holder.programDescription.setText(context.getString(R.string.description, program.getDescription()));

        if (isCurrentProgram) {
            holder.programTime.setText(context.getString(R.string.started_at_epg, startTime, endTime));
            holder.programDescription.setVisibility(View.VISIBLE);
        } else {
            // A program that is not current has either ended or not begun; at 14:30, a 13:00–14:00
            // program gets the ended text and a 15:00–16:00 one gets the upcoming text.
            if (program.getEndTime().before(now)) {
                holder.programTime.setText(context.getString(R.string.started_and_ended_at, startTime, endTime));
            } else {
                holder.programTime.setText(context.getString(R.string.starts_and_ends_at, startTime, endTime));
            }
            holder.programDescription.setVisibility(View.GONE);
        }

        holder.currentIndicator.setVisibility(isCurrentProgram ? View.VISIBLE : View.GONE);
    }

    public void setEpgPrograms(List<EpgProgram> programs) {

        isLoading = false;
        // Null and empty input both switch to the single day-unavailable row; null is swapped for
        // an empty list so later reads of epgPrograms don't meet null.
        noPrograms = (programs == null || programs.isEmpty());

        this.epgPrograms = programs != null ? programs : new ArrayList<>();
        notifyDataSetChanged();

        if (!noPrograms) {
            int idx = findCurrentProgramIndex();
            if (idx != -1 && recyclerView != null) {
                // The scroll is posted 100 ms later instead of run at once, so it happens after
                // this call returns and the refreshed list has had time to lay out; idx is -1 when
                // nothing airs now, and then no scroll is made.
                recyclerView.postDelayed(() -> recyclerView.scrollToPosition(idx), 100);
            }
        }
    }

    public static class EpgViewHolder extends RecyclerView.ViewHolder {
        TextView programTitle, programDescription, programTime;
        ImageView currentIndicator;

        public EpgViewHolder(View itemView, final EpgAdapter.OnItemClickListener listener,
                             final List<EpgProgram> epgPrograms) {
            super(itemView);

            programTitle = itemView.findViewById(R.id.epg_program_title);
            programTime = itemView.findViewById(R.id.epg_program_time);
            programDescription = itemView.findViewById(R.id.epg_program_description);
            currentIndicator = itemView.findViewById(R.id.epg_current_indicator);

            // Focus shows the description and losing focus hides it, so a current program's
            // description, shown on bind, disappears once the row has been focused and then left.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    programDescription.setVisibility(View.VISIBLE);
                } else {
                    programDescription.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Linear scan that returns the first program whose span contains the current time, or -1 for a
     * null or empty list or when none matches. Both ends are inclusive, unlike the strict check in
     * onBindViewHolder, so at exactly 15:00 a 14:00–15:00 program is found here if no earlier
     * match comes first.
     */
    public int findCurrentProgramIndex() {
        long now = System.currentTimeMillis();
        if (epgPrograms != null && !epgPrograms.isEmpty()) {
            for (int i = 0; i < epgPrograms.size(); i++) {
                EpgProgram p = epgPrograms.get(i);
                if (p.getStartTime().getTime() <= now && p.getEndTime().getTime() >= now) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void showLoading() {
        isLoading = true;
        noPrograms = false;
        // A fresh empty list replaces the old one, so getCurrentPrograms returns an empty list
        // while loading.
        this.epgPrograms = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void showNoProgramsForSelectedDay() {
        isLoading = false;
        noPrograms = true;
        this.epgPrograms = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list object: either the one passed to setEpgPrograms or the empty
     * list set by the placeholder methods.
     */
    public List<EpgProgram> getCurrentPrograms() {
        return epgPrograms;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnProgramClickListener(OnProgramClickListener listener) {
        this.programClickListener = listener;
    }
}
