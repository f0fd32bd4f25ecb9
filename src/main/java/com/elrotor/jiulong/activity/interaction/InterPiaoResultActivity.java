/*
 * Shows the result of a vote handed over in the inherited bundle. The title bar background follows
 * an optional "type" value, and the vote's name gets a single- or multi-choice suffix from its
 * vote type. Its image is loaded with a placeholder bitmap. Each option becomes a name label
 * followed by a horizontal row holding a coloured bar and the count text. Bar widths are scaled so
 * that the largest count nearly fills the screen width. The page background bitmap is set in
 * onResume and removed in onStop.
 */
package com.elrotor.jiulong.activity.interaction;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrotor.jiulong.activity.BaseActivity;
import com.elrotor.jiulong.core.ActivityManager;
import com.elrotor.jiulong.entity.VoteEntity;
import com.elrotor.jiulong.entity.VoteSelectEntity;
import com.elrotor.jiulong.util.ScreenUtil;
import com.elrotor.jiulong.util.StringUtil;
import com.elrotor.jiulong.view.ImageOperation;
import com.elrotor.jiulongpo.activity.R;

import java.util.List;
import java.util.Random;

import net.tsz.afinal.annotation.view.ViewInject;

public class InterPiaoResultActivity extends BaseActivity {

	@ViewInject(id = R.id.navigation_title_tv)
	TextView title_bar;
	
	@ViewInject(id=R.id.title_bar_rl)
	RelativeLayout title_bar_rl;
	
	@ViewInject(click = "btnClick", id = R.id.back_ib)
	ImageView back_ib;
	@ViewInject(click = "btnClick", id = R.id.operate_ib)
	ImageView operate_ib;
	@ViewInject(click = "btnClick", id = R.id.search_btn)
	ImageView search_btn;
	
	@ViewInject(click = "btnClick", id = R.id.progress_bar_ll)
	LinearLayout progress_bar_ll;
	@ViewInject(id = R.id.progressbar_tv)
	TextView progressbar_tv;

	@ViewInject(id=R.id.inter_vote_title_iv)
	TextView inter_vote_title_iv;
	@ViewInject(id=R.id.inter_vote_icon_iv)
	ImageView inter_vote_icon_iv;
	@ViewInject(id=R.id.inter_vote_time_tv)
	TextView inter_vote_time_tv;
	
	/**
	 * Bar height in pixels, used for every bar including the zero-count stub.
	 */
	private int lineH=30;
	/**
	 * Width in pixels of the bar drawn for a zero count, so that option still shows a thin mark
	 * beside its "0".
	 */
	private int defaulW=3;
	@ViewInject(id = R.id.result_ll)
	LinearLayout result_ll;
	
	@ViewInject(id = R.id.inter_result_bg)
	LinearLayout inter_result_bg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inter_piao_result);
		
		setView();
	}

	/**
	 * Named by the click attributes above. Back leaves through the screen manager, and tapping the
	 * progress overlay hides it. Taps on search_btn and operate_ib match neither branch, so they
	 * do nothing.
	 */
	public void btnClick(View v) {
		if (v == back_ib) {
			ActivityManager.getScreenManager().exitActivity(mActivity);
		} else if (v == progress_bar_ll) {
			progress_bar_ll.setVisibility(View.GONE);
		} 

	}
	private void setView() {
		title_bar.setText("投票结果");
		operate_ib.setVisibility(View.GONE);
		back_ib.setVisibility(View.VISIBLE);
		title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_interaction);
		// Only type 1 switches to the news background. A missing key or any other value keeps the
		// interaction background set just above.
		if(bundle.containsKey("type")){
			int type=bundle.getInt("type");
			if(type==1){
				title_bar_rl.setBackgroundResource(R.drawable.title_bar_bg_news);
			}
		}
		if(bundle.containsKey("entity")){
			VoteEntity vote=(VoteEntity) bundle.getSerializable("entity");
			// The guard matters because getMaxData reads index 0 and would throw on an empty list.
			if(vote.getsList()!=null&&vote.getsList().size()>0){
				setDataView(vote.getsList());
			}
			String type=vote.getVoteType();
			if(StringUtil.isNotEmpty(vote.getVoteName())){
				// Only the string "1" gets the single-choice suffix. Any other vote type, null
				// included, gets the multi-choice one.
				if("1".equals(type)){
					inter_vote_title_iv.setText(vote.getVoteName()+"(单选)");
				}else{
					inter_vote_title_iv.setText(vote.getVoteName()+"(多选)");
				}
				inter_vote_time_tv.setText(vote.getVoteTime());
				inter_vote_time_tv.setVisibility(View.VISIBLE);
			}else{
				// With no name, the title is cleared and the time view keeps whatever visibility
				// the layout gives it.
				inter_vote_title_iv.setText("");
			}
			Bitmap bitMap = ImageOperation.readBitMap(mContext, R.drawable.vote_image_placeholder);
			// The server-relative image path is appended to a fixed host. The same placeholder
			// bitmap is passed for both bitmap arguments.
			finalBitmap.display(inter_vote_icon_iv,"http://api.example"+vote.getVoteImage(), bitMap, bitMap);

		}
	}
	/**
	 * Expects a non-empty list; rows are appended to result_ll in list order.
	 */
	private void setDataView(List<VoteSelectEntity> list){
		
		int max=getMaxData(list);
		// The largest bar and its 30 px count label stay 20 px inside the screen: w=1080 and max=7
		// give 1030 / 7 = 147.1 px per vote, so a 7-vote row is 1060 px wide.
		int w=ScreenUtil.getScreenWidth(mActivity);
		// bar width per vote; zero counts use the default width below
		float widthPerVote=max>0?(w-50f)/max:0;
		
			for(int i=0;i<list.size();i++){
				final VoteSelectEntity en=list.get(i);
				TextView nameView=new TextView(mContext);
				nameView.setText(en.getvName());
				nameView.setTextColor(getResources().getColor(R.color.vote_result_text));
				nameView.setTextSize(18);
				
				LinearLayout layout = new LinearLayout(mContext);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams numLayP = new LinearLayout.LayoutParams((int) Math.ceil(en.getvCount() * widthPerVote), lineH);
				// The row is the bar plus 30 px for the count label. For example, a count of 3 at
				// 147.1 px per vote gives a bar of ceil(441.3) = 442 px and a row of 472 px.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Math.ceil(en.getvCount() * widthPerVote)+30, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin=10;
				// A zero count overrides both sizes: a 3 px stub bar and a row that wraps its
				// content.
				if(en.getvCount()==0){
					 numLayP = new LinearLayout.LayoutParams(defaulW, lineH);
					 params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				View numV = new View(mContext);
				// Every bar draws a fresh random colour, so colours change each time the screen is
				// built and may repeat.
				numV.setBackgroundColor(getRandColorCode());
				numV.setLayoutParams(numLayP);

				TextView numTT = new TextView(mContext);
				numTT.setText(String.valueOf(en.getvCount()));
				Log.e("num",String.valueOf(en.getvCount()));
				numTT.setTextColor(getResources().getColor(R.color.vote_result_text));
				numTT.setTextSize(17);
				numTT.setGravity(Gravity.CENTER_VERTICAL);
				numTT.setPadding(8, 0, 0, 0);
				

				
				layout.addView(numV);
				layout.addView(numTT);
				layout.setLayoutParams(params);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				
				// Each option adds two children to result_ll: its name, then its bar row.
				result_ll.addView(nameView);
				result_ll.addView(layout);
			}
	}
	
	/**
	 * Each channel is drawn from 0 to 255 inclusive, and Color.rgb makes the colour fully opaque.
	 */
	public int getRandColorCode() { 
	        Random random = new Random(); 
	        int r = random.nextInt(256); 
	        int g = random.nextInt(256); 
	        int b = random.nextInt(256); 
	        
	        return Color.rgb(r, g, b); 
	    } 


	/**
	 * A linear scan that starts from element 0, so the list must hold at least one entry. On ties
	 * the first maximum is kept, which yields the same value.
	 */
	private int getMaxData(List<VoteSelectEntity> list){
		int max=list.get(0).getvCount();
		for(int i=1;i<list.size();i++){
			
			if(max<list.get(i).getvCount()){
				max=list.get(i).getvCount();
			}
		}
		System.out.println("最大值"+max);
		return max;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The bitmap is decoded anew on each resume and dropped in onStop, so the view holds it
		// only while the screen is visible.
		BitmapDrawable bd = new BitmapDrawable(ImageOperation.readBitMap(mContext, R.drawable.page_bg));
		inter_result_bg.setBackgroundDrawable(bd);
	}
	@Override
	protected void onStop() {
		super.onStop();
		inter_result_bg.setBackgroundDrawable(null);
	}
}
