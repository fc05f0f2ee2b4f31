/*
 * RecyclerView adapter for a track list in a styled player control. Row 0 is a "none" row and rows
 * 1 to n show the items. Each row gets a check mark for the selected track and a click handler
 * that acts on the owner's player. Subclasses fill items and may override the bind methods and
 * onTrackSelected.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import puzzle.merge.hotel.empire.R;

public abstract class TrackSelectionAdapter extends RecyclerView.Adapter {

    public final StyledControlView owner;
    public List items;

    public TrackSelectionAdapter(StyledControlView controlView) {
        this.items = new ArrayList();
        this.owner = controlView;
    }

    /**
     * The none row is checked only when no item's track is selected, and the scan stops at the
     * first selected track.
     */
    public void bindNoneItem(TrackViewHolder holder) {
        holder.textView.setText(R.string.exo_track_selection_none);
        boolean z = true;
        int i2 = 0;
        while (true) {
            if (i2 >= this.items.size()) {
                break;
            }
            TrackInfo trackInfo = (TrackInfo) this.items.get(i2);
            if (trackInfo.trackGroup.isTrackSelected(trackInfo.trackIndex)) {
                z = false;
                break;
            }
            i2++;
        }
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden check mark still keeps its space
        // in the row.
        holder.checkView.setVisibility(z ? 0 : 4);
        View view = holder.itemView;
        DispatchClickListener clickListener = new DispatchClickListener(this, (byte) 8);
        view.setOnClickListener(clickListener);
    }

    public void bindTrackItem(TrackViewHolder holder, int i) {
        Player player = this.owner.player;
        // Without a player nothing is bound, so the holder keeps its previous text, check state
        // and listener.
        if (player == null) {
            return;
        }
        if (i == 0) {
            bindNoneItem(holder);
            return;
        }
        // Row i shows item i - 1, because row 0 is taken by the none row.
        TrackInfo trackInfo = (TrackInfo) this.items.get(i - 1);
        TrackGroup mediaTrackGroup = trackInfo.trackGroup.getMediaTrackGroup();
        // A track shows as checked only when an override exists for its group and the track is
        // also selected, so a selection with no override shows no check mark.
        boolean z = player.getTrackSelectionParameters().overrides.get(mediaTrackGroup) != null && trackInfo.trackGroup.isTrackSelected(trackInfo.trackIndex);
        holder.textView.setText(trackInfo.trackName);
        holder.checkView.setVisibility(z ? 0 : 4);
        holder.itemView.setOnClickListener(new SettingsClickHandler(this, player, mediaTrackGroup, trackInfo, (byte) 0));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // An empty list shows no rows at all, not even the none row; otherwise there is one extra
        // row, so 3 items give 4 rows.
        if (!this.items.isEmpty()) {
            return this.items.size() + 1;
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindTrackItem((TrackViewHolder) viewHolder, i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.owner.getContext()).inflate(R.layout.exo_styled_sub_settings_list_item, viewGroup, false);
        return new TrackViewHolder(inflate);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onTrackSelected(String str) {
    }
}
