/*
 * Feeds an AdapterView with face icons taken from a list of FaceItem, and reuses item views
 * through a ViewHolder stored in each view's tag. Each cell shows the delete icon, a blank cell
 * for an item with no code, or the item's image.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.dazhihui.R;

import java.util.List;

public final class FaceAdapter extends BaseAdapter
{
  /**
   * Taken from the list size at construction, so later changes to the list are not reflected in
   * getCount.
   */
  private int count = 0;

  private List<FaceItem> faces;

  private LayoutInflater inflater;

  public FaceAdapter(Context context, List<FaceItem> faces)
  {
    this.inflater = LayoutInflater.from(context);
    this.faces = faces;
    this.count = faces.size();
  }

  @Override
  public final int getCount() {
    return this.count;
  }

  @Override
  public final Object getItem(int position) {
    return this.faces.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View recycledView, ViewGroup parent)
  {
    FaceItem face = this.faces.get(position);
    ViewHolder holder;
    View itemView;
    if (recycledView == null)
    {
      // Inflated with a null parent, so the layout params declared on the root of the layout file
      // are not applied.
      View convertView = this.inflater.inflate(R.layout.face_item,  null);
      holder = new ViewHolder();
      holder.icon = ((ImageView)convertView.findViewById(R.id.face_iv));
      itemView = convertView;
      itemView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)recycledView.getTag();
      itemView = recycledView;
    }
    // The delete icon is checked first, so it shows even when its code is empty.
    if (face.resId == R.drawable.face_delete_select)
    {
      itemView.setBackgroundDrawable(null);
      holder.icon.setImageResource(face.resId);
    }
    else if (TextUtils.isEmpty(face.code))
    {
      itemView.setBackgroundDrawable(null);
      holder.icon.setImageDrawable(null);
    }
    else
    {
      // Only real faces get the FaceItem as the icon's tag.
      holder.icon.setTag(face);
      holder.icon.setImageResource(face.resId);
    }
    return itemView;
  }

  final class ViewHolder
  {
    public ImageView icon;

    ViewHolder()
    {
    }
  }
}
