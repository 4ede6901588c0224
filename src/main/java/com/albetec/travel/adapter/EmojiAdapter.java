/*
 * Shows one page of a shared emoji list, where page p covers list indices p*32 through p*32+31.
 * getCount, getEmoji and getItemId all turn a page-local position into a list index using the same
 * page and pageSize. That lets several adapters, one per page, read slices of a single list. Each
 * cell shows the emoji's drawable resource.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albetec.travel.R;

import io.rong.imkit.model.Emoji;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Emoji> emojis;
    private int page;
    private Context context;
    /**
     * Fixed at 32 emojis per page. The page arithmetic in getCount, getEmoji and getItemId depends
     * on it.
     */
    private int pageSize = 32;

    @Override
    public Object getItem(int position) {
        return getEmoji(position);
    }

    public EmojiAdapter(Context context, List<Emoji> emojis, int page) {
        inflater = LayoutInflater.from(context);
        this.emojis = emojis;
        this.page = page;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A full page returns 32 and the last page returns the remainder. With 70 emojis, page 0
        // gives 32 because 70 > 32, and page 2 gives 70 - 64 = 6 because 70 > 96 fails. With
        // exactly 64 emojis, page 1 gives 64 - 32 = 32.
        return emojis.size() > (page + 1) * pageSize ? pageSize : emojis.size() - (page * pageSize);
    }

    public Emoji getEmoji(int index) {
        // Maps page-local to global position; on page 2, position 5 reads list index 69.
        return emojis.get(page * pageSize + index);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the global list index, so IDs do not repeat across pages.
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_custom_emoji, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_img);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Emoji item = getEmoji(position);
        viewHolder.image.setImageResource(item.getRes());
        return convertView;
    }

    class ViewHolder {
        public LinearLayout layout;
        public ImageView image;
    }

}
