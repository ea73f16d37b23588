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

/**
 * Grid adapter for face icons; the item count is fixed when the adapter is built.
 */
public final class FaceAdapter extends BaseAdapter
{
  private int count = 0;

  private List<FaceItem> faces;

  private LayoutInflater inflater;

  public FaceAdapter(Context paramContext, List<FaceItem> paramList)
  {
    this.inflater = LayoutInflater.from(paramContext);
    this.faces = paramList;
    // Later changes to the list size are not seen by getCount, and growing past this count is
    // never shown.
    this.count = paramList.size();
  }

  @Override
  public final int getCount() {
    return this.count;
  }

  @Override
  public final Object getItem(int paramInt) {
    return this.faces.get(paramInt);
  }

  @Override
  public final long getItemId(int paramInt) {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    FaceItem localFaceItem = (FaceItem)this.faces.get(paramInt);
    ViewHolder localViewHolder;
    View localView;
    // Standard view recycling: a new cell is inflated once, then reused with its ViewHolder taken
    // from the tag.
    if (paramView == null)
    {
      View convertView = this.inflater.inflate(R.layout.face_item,  null);
      localViewHolder = new ViewHolder();
      localViewHolder.icon = ((ImageView)convertView.findViewById(R.id.face_iv));
      localView = convertView;
      localView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (ViewHolder)paramView.getTag();
      localView = paramView;
    }
    // The delete key shows its icon but no background and no tag on the icon.
    if (localFaceItem.resId == R.drawable.face_delete_select)
    {
      localView.setBackgroundDrawable(null);
      localViewHolder.icon.setImageResource(localFaceItem.resId);
    }
    else if (TextUtils.isEmpty(localFaceItem.code))
    {
      localView.setBackgroundDrawable(null);
      localViewHolder.icon.setImageDrawable(null);
    }
    else
    {
      // The item is stored on the icon so click handlers can read which face was chosen.
      localViewHolder.icon.setTag(localFaceItem);
      localViewHolder.icon.setImageResource(localFaceItem.resId);
    }
    return localView;
  }

  final class ViewHolder
  {
    public ImageView icon;

    ViewHolder()
    {
    }
  }
}
