/*
 * Supplies list rows for navigation items, each showing a tinted icon and a title for one NavItem
 * in the layout given at construction. getView follows the view-holder pattern: it inflates and
 * styles a row only when the list has none to recycle, then rebinds the icon and title on every
 * call.
 */
package io.aida.plato.components.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.NavItem;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavItemAdapter extends ArrayAdapter<NavItem> {
    private ThemeStyler colorScheme;
    private Context context;
    private LayoutInflater inflater;
    private int layoutResId;

    /**
     * Cached on the row's tag, so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        private ImageView iconView;
        private TextView titleView;
    }

    public NavItemAdapter(Context context, int layoutResourceId, List<NavItem> items, ThemeStyler colorScheme) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.inflater = LayoutInflater.from(context);
        this.colorScheme = colorScheme;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavItemAdapter.ViewHolder holder;
        NavItem item = getItem(position);
        View view;
        if (convertView == null) {
            holder = new NavItemAdapter.ViewHolder();
            view = this.inflater.inflate(this.layoutResId, null, false);
            holder.iconView = (ImageView) view.findViewById(R.id.nav_icon);
            holder.titleView = (TextView) view.findViewById(R.id.nav_title);
            // Theme colors are applied only when a row is inflated. A recycled row keeps the
            // styling it got then, which holds because every row shares one ThemeStyler.
            this.colorScheme.applyPrimaryWithTexts(view, Arrays.asList(new TextView[]{holder.titleView}), new ArrayList());

            view.setTag(holder);
        } else {
            holder = (NavItemAdapter.ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Rebound on every call because a recycled row still shows its previous item. The item's
        // icon goes to tintedBitmap as the resource argument, tinted with the on-primary color.
        holder.iconView.setImageBitmap(ImageUtils.tintedBitmap(this.context,
                item.getIcon(), this.colorScheme.textOnPrimaryColor()));
        holder.titleView.setText(item.getTitle());
        return view;
    }
}
