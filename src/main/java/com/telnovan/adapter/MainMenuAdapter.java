/*
 * RecyclerView adapter for the main menu grid. Each MainMenuBean gives a name and an icon
 * resource. Clicks go to an optional listener as the item's adapter position, so the host maps the
 * index back to its own list.
 */
package com.telnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnovan.entity.MainMenuBean;
import com.telnovan.pda.R;

import java.util.ArrayList;

/**
 * 主界面菜单
 */
public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MenuHolder> {

    private Context context;
    private ArrayList<MainMenuBean> list;
    /**
     * Optional. Clicks are dropped while it is null, and setting it later applies to rows bound
     * before, since the field is read at click time.
     */
    private OnItemClickListener onItemClickListener;

    public MainMenuAdapter(Context context, ArrayList<MainMenuBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, so the theme comes from that
        // context.
        return new MenuHolder(LayoutInflater.from(context).inflate(R.layout.item_main_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final MenuHolder holder, int position) {
        // The list is read by position, so it must not change without a notify call.
        MainMenuBean bean = list.get(position);
        holder.item_menu_tv_name.setText(bean.getName());
        holder.item_menu_iv_icon.setImageResource(bean.getIconId());
        // A new click listener is set on every bind, replacing the one from the item this recycled
        // view showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than captured at bind, so it stays
                    // right after items move. It is RecyclerView.NO_POSITION (-1) if the holder is
                    // no longer bound.
                    onItemClickListener.OnItemClickListenerHYJ(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty menu.
        return list == null ? 0 : list.size();
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        ImageView item_menu_iv_icon;
        TextView item_menu_tv_name;

        MenuHolder(View itemView) {
            super(itemView);
            item_menu_iv_icon = itemView.findViewById(R.id.item_menu_iv_icon);
            item_menu_tv_name = itemView.findViewById(R.id.item_menu_tv_name);
        }
    }

    /**
     * Host callback that receives the clicked menu index.
     */
    public interface OnItemClickListener {
        void OnItemClickListenerHYJ(int pos);
    }
}
