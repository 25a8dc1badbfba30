/*
 * Key listener for the channel RecyclerView that wraps D-pad focus around the list. DOWN on the
 * last item jumps to the first item, and UP on the first jumps to the last, but only when there
 * are more than two items. A wrap first scrolls to the target, then focuses it in a posted
 * callback, because the target's view holder may not be bound until after the scroll is laid out.
 */
package com.lorvevik.playoneplus.view;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class PlayerActivity$16 implements View.OnKeyListener{
    final PlayerActivity host;

    public PlayerActivity$16(PlayerActivity host){
        this.host=host;
    }

    @Override
    public boolean onKey(View v,int keyCode,KeyEvent event){
        RecyclerView.LayoutManager layoutManager=host.channelsRecyclerView.getLayoutManager();
        if(layoutManager==null)return false;
        View focusedView=host.getCurrentFocus();
        if(focusedView==null)return false;
        int currentPosition=layoutManager.getPosition(focusedView);
        int itemCount=layoutManager.getItemCount();
        if(event.getAction()==KeyEvent.ACTION_DOWN)
        { if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN)
            { if(currentPosition==itemCount-1&&itemCount>2){
                scrollToPositionWithFocus(0);return true; }
            }
            else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){if(currentPosition==0
                    &&itemCount>2){
                scrollToPositionWithFocus(layoutManager.getItemCount()-1);
                return true;}}
        }
        return false; }
    private void scrollToPositionWithFocus(int position){
        host.channelsRecyclerView.scrollToPosition(position);
        host.channelsRecyclerView.post(() -> invokeScrollToPositionWithFocus(this,position));
    }
    private void focusItemAtPosition(int position){
        // If the target holder is still not bound, no focus request is made and focus stays where
        // it was.
        RecyclerView.ViewHolder viewHolder=host.channelsRecyclerView.findViewHolderForAdapterPosition(position); if(viewHolder!=null){
            viewHolder.itemView.requestFocus();}
    }
    public static void invokeScrollToPositionWithFocus(PlayerActivity$16 _this,int position){_this.focusItemAtPosition(position);
    }
}
