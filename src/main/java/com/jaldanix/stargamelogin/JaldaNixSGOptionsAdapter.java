/*
 * An adapter that fills a list of saved accounts, using one of two row layouts chosen by each
 * account's type string. Ordinary rows show a nickname and an icon. A horizontal swipe reveals a
 * delete button, and taps on the name or the button post what 1 with "selIndex" or what 2 with
 * "delIndex" to the handler given to the constructor. Rows of type "other" instead close the
 * popup, pass the dialog on and open the login screen. Swipe state lives in fields shared by every
 * row, and deleteItem removes an entry only once its slide-out animation has ended.
 */
package com.jaldanix.stargamelogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.handler.JaldaNixHandlerMessageNum;
import com.common.log.SGLog;
import com.common.resource.StarGameRhelper;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.stargamelogin.dao.JaldaNixPerson;
import com.jaldanix.stargamelogin.login.loginlayout.JaldaNixSGLogin;
import com.jaldanix.stargamelogin.util.JaldaNixSGLanguageManage;

import java.util.ArrayList;

public class JaldaNixSGOptionsAdapter extends BaseAdapter {
	/**
	 * Swipe start and end X, shared by all rows rather than kept per row, so one gesture at a time
	 * is tracked.
	 */
	private float downX, upX;
	/**
	 * The constructor replaces this list with its argument, which may be null; getCount and
	 * getItem check for that.
	 */
	private ArrayList<JaldaNixPerson> list = new ArrayList<JaldaNixPerson>();
	private Context context = null;
	private Handler handler;
	/**
	 * The delete button revealed by the most recent swipe, kept so the next press can hide it
	 * again.
	 */
	private Button button;
	private int currentType;
	private LayoutInflater mLayoutInflater;
	/**
	 * Set together with button to the row that was swiped.
	 */
	private View view;
	/**
	 * One animation instance is shared by every deleteItem call, so each call replaces its
	 * listener.
	 */
	private Animation animation;
	/**
	 * View types must run from 0 to TYPE_COUNT minus 1, which FIRST_TYPE 0 and OTHERS_TYPE 1 do.
	 */
	private final int TYPE_COUNT = 2, FIRST_TYPE = 0, OTHERS_TYPE = 1;

	public JaldaNixSGOptionsAdapter(Context context, Handler handler,
			ArrayList<JaldaNixPerson> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;//viewholder复用时用到
		
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 /**
		   * 删除动画效果 
		   */ 
		  animation = AnimationUtils.loadAnimation(context, StarGameRhelper.getAnimResIDByName(context,"sg_login_twice_push_out")); 	
	}
	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}
	@Override
	public Object getItem(int position) {
		 if(null == list){
			return null;
		}else if(position >= 0){
			return list.get(position);
		}else{
			return list.get(position+1);
		}
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a deletion every later row's id drops by one.
		return position;
	}
	
	  @Override
	    public int getViewTypeCount() {
	        return TYPE_COUNT;
	    }

	    @SuppressWarnings("unused")
	    @Override
	    public int getItemViewType(int position) {
	        int type = -1;
	        // A position at or past the list end keeps -1. The match against "other" is exact and
	        // case-sensitive, so "Other" gets FIRST_TYPE.
	        if (position < list.size()) {
	            type = list.get(position).getType().equals("other") ? OTHERS_TYPE : FIRST_TYPE;
	        }
	        return type;
	    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		SGLog.e("当前的position是："+position);
		
		View itemView=null;
		// Stored in a field, but it is read only within this call to pick the branch.
		this.currentType = getItemViewType(position);

		SGLog.e("type="+currentType);
        if (this.currentType == FIRST_TYPE) {		
        	FirstItemViewHolder firstItemViewHolder = null; 
        	// A recycled convertView comes from the same view type, which is why its tag can be
        	// cast to this holder.
        	itemView = convertView;  
            if (itemView == null) {    
                System.out.println("firstItemView==null ");
            	itemView = mLayoutInflater.inflate(StarGameRhelper.getLayoutResIDByName(context,"sg_skinlayout_root_twice_options_item"), null);  
            	firstItemViewHolder = new FirstItemViewHolder();    
            	firstItemViewHolder.imageType = (ImageView)itemView.findViewById(StarGameRhelper.getIdResIDByName(context,"ImageType"));    
            	firstItemViewHolder.textView = (TextView)itemView.findViewById(StarGameRhelper.getIdResIDByName(context,"item_text"));    
            	firstItemViewHolder.del = (Button)itemView.findViewById(StarGameRhelper.getIdResIDByName(context,"delImage"));  
            	itemView.setTag(firstItemViewHolder);    
            } else{    
                System.out.println("firstItemView!=null ");
                firstItemViewHolder = (FirstItemViewHolder)itemView.getTag();   
            }   
            
            // Attached again on every bind because rows are recycled. The holder is read from the
            // touched view's tag rather than captured from this bind.
            itemView.setOnTouchListener(new View.OnTouchListener(){
                //检测触摸位置
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			FirstItemViewHolder holder = (FirstItemViewHolder)v.getTag();
    			switch (event.getAction()) {
    			case  MotionEvent.ACTION_DOWN:
    				downX=event.getX();
    				upX=downX;
    				System.out.println("手指按下："+downX);
    				// Hides the button from an earlier swipe, so that at most one row shows a
    				// delete button.
    				if(button!=null){
    					button.setVisibility(View.GONE);
    				}
    				break;
    			case  MotionEvent.ACTION_UP:
    				upX=event.getX();
    				System.out.println("手指离开："+upX);
    				break;
    			default:
    				break;
    			}
    					
    					
    			// downX and upX are shared by all rows; a press sets both, so only the release of
    			// the same gesture can part them. A horizontal gap over 50 px (down at 200, up at
    			// 120 gives 80) shows this row's button and consumes the event.
    			if(holder.del != null && Math.abs(downX-upX)>50) {
    				holder.del.setVisibility(View.VISIBLE);
    				button=holder.del;
    				view=v;
    				return true;
    			}
    			return false;
    		}
    	});
            firstItemViewHolder.textView.setText(list.get(position).getNick_name());    
    		// Icons are chosen by exact type string. A type matching none of these leaves the icon
    		// background as the reused view last had it.
    		if (list.get(position).getType().equals("guest")||list.get(position).getType().equals("lemon")) {   //用户
    			firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context,"sg_user_icon"));
    		}
    		if (list.get(position).getType().equals("sinaweibo")) { //新浪微博
    			firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context,"sg_sina_icon"));
    		}
    		if (list.get(position).getType().equals("qqweibo")) {   //腾讯微博
    			firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context,"sg_tencent_icon"));
    		}
    		if (list.get(position).getType().equals("facebook")) { //facebook
    			firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context,"sg_facebook_icon"));
    		}
    		if (list.get(position).getType().equals("twitter")) { //twitter
    			firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context,"sg_twitter_icon"));
    		}
    		if (list.get(position).getType().equals("googleplus")) { //googleplus
    			firstItemViewHolder.imageType.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context,"sg_google_icon"));
    		}

            // position is captured as a final value, so each bind installs a fresh listener
            // carrying the row's current index.
            firstItemViewHolder.textView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Message what 1 carries the tapped row index under "selIndex" in its data
    				// bundle.
    				Message msg = new Message();
    				Bundle data = new Bundle();
    				data.putInt("selIndex", position);
    				msg.setData(data);
    				msg.what = 1;
    				handler.sendMessage(msg);
    			}
    		});
            // The delete background is reapplied on each bind, and the button stays hidden until a
            // swipe shows it.
            firstItemViewHolder.del.setBackgroundResource(StarGameRhelper.getDrawableResIDByName(context,"sg_delete"));
    		firstItemViewHolder.del.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Message what 2 carries the index under "delIndex". The list itself is not
    				// changed here; removal happens in deleteItem.
    				Message msg = new Message();
    				Bundle data = new Bundle();
    				data.putInt("delIndex", position);
    				msg.setData(data);
    				msg.what = 2;
    				handler.sendMessage(msg);
    			}
    		});
        } else {
        	OthersViewHolder othersViewHolder = null;
        	itemView = convertView;
        	 // This layout has no delete button, so no touch listener is attached and these rows
        	 // cannot be swiped.
        	 if (itemView == null) {   
        		 System.out.println("othersItemView==null ");
                 itemView = mLayoutInflater.inflate(StarGameRhelper.getLayoutResIDByName(context,"sg_skinlayout_root_twice_options_other_item"), null);    
                 othersViewHolder = new OthersViewHolder();   
                 othersViewHolder.imageType = (ImageView)itemView.findViewById(StarGameRhelper.getIdResIDByName(context,"ImageType"));   
                 othersViewHolder.textView = (TextView)itemView.findViewById(StarGameRhelper.getIdResIDByName(context,"item_text"));    
                 itemView.setTag(othersViewHolder);    
             } else {    
            	 
                 System.out.println("othersItemView!=null ");
                 
                 System.out.println("222 getClass="+ itemView.getTag().getClass().toString());
                 othersViewHolder = (OthersViewHolder)itemView.getTag();
             }  
                 
            // The label comes from the language manager, so it follows the current language
            // setting.
            if (othersViewHolder.textView!=null) {
            	othersViewHolder.textView.setText(JaldaNixSGLanguageManage.LemonGameLanguageLoginOtherAccount(context));
			}
            
            othersViewHolder.textView.setOnClickListener(new  View.OnClickListener() {
        		@Override
        		public void onClick(View v) {

        			// The popup is closed first, then the dialog is passed on with dialogDismiss, and
        			// only after that does the login screen open.
        			JaldaNixSGLoginCenterTwice.selectPopupWindow.dismiss();
        			
        			Message msg1 = new Message();
        			msg1.what = JaldaNixHandlerMessageNum.dialogDismiss;
        			msg1.obj = JaldaNixSGLoginCenterTwice.dialog;
        			JaldaNix.LemonGameHandler.sendMessage(msg1);
        			
        			JaldaNixSGLogin.LemonGameLemonlogin(context, JaldaNixSGLoginCenter.ilemonLoginCenterListener);
        		}
        	});
            // A tap on the icon has the same effect as a tap on the label, in the same order of
            // steps.
            othersViewHolder.imageType.setOnClickListener(new  View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			
        			JaldaNixSGLoginCenterTwice.selectPopupWindow.dismiss();
        			
        			Message msg1 = new Message();
        			msg1.what = JaldaNixHandlerMessageNum.dialogDismiss;
        			msg1.obj = JaldaNixSGLoginCenterTwice.dialog;
        			JaldaNix.LemonGameHandler.sendMessage(msg1);
        			JaldaNixSGLogin.LemonGameLemonlogin(context, JaldaNixSGLoginCenter.ilemonLoginCenterListener);
        		}
        	});
           
        }
		return itemView;
	}
	
	/**
	 * Starts the shared slide-out animation on the given row, then sets the listener that performs
	 * the removal. The entry stays in the list until the animation ends, and position is fixed at
	 * call time.
	 */
	public void deleteItem(final View view, final int position) {
		 view.startAnimation(animation);
		 animation.setAnimationListener(new Animation.AnimationListener() { 
		   @Override 
		   public void onAnimationStart(Animation animation) { 
		   } 
		   @Override 
		   public void onAnimationRepeat(Animation animation) { 
		   } 
		   @Override 
		   public void onAnimationEnd(Animation animation) {
			   // Removing shifts later entries down. With three rows, deleting position 1 leaves
			   // two, and the old position 2 becomes 1.
			   list.remove(position); 
			   // Rebinds visible rows, so click listeners pick up the new positions.
			   notifyDataSetChanged(); 
		   }
		  }); 
		 
	}
	
}
