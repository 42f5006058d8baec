/*
 * Shows one gallery photo, chosen by its position in the shared PhotoManager list, and closes the
 * activity when the photo or the area around it is tapped. onCreate reads the arguments that
 * newInstance stored. onViewCreated then loads the image through Glide, either as an animated GIF
 * with a bitmap fallback or as a plain bitmap. When options are on, it also wires the like bar,
 * the double tap and the owner-only buttons. updateInfo redraws the like icon and count from the
 * PhotoInfo, and onPhotoClick hands the delete, like and background actions to the hosting
 * PhotoGalleryActivity. setUserVisibleHint starts or stops an animated drawable as the page is
 * shown or hidden.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.LikeDrawables;
import com.zaltatro.android.userCenter.newest.task.LaudGifAnimator;
import com.zaltatro.android.userCenter.photo.model.PhotoInfo;
import com.zaltatro.android.userCenter.photo.model.PhotoManager;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.LoadingImageView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

@FragmentId(id = 261120127)
public class PhotoFragment extends AbsFrameworkFragment implements OnClickListener {
	
	/**
	 * Index of the photo in PhotoManager. It is read again on each like so the refresh uses the
	 * PhotoInfo held at that moment.
	 */
	private int position;
	private RelativeLayout container;
	private TouchImageView image;
	private View optionsLayer;
	private View bottomBar;
	private View tagButton;
	private View actionButton;
	private LoadingImageView loadingView;
	private TextView label;
	private ImageView leftIcon;
	private ImageView rightIcon;
	/**
	 * When false, or when no photo is found at the position, the like and owner options stay
	 * hidden.
	 */
	private boolean optionsShow = false;
	private LikeDrawables drawables;
	/**
	 * Plays the like animation on leftIcon and rightIcon.
	 */
	private LaudGifAnimator animator;
	private String imageUrl;
	/**
	 * User id of the gallery owner. When it matches the logged-in user, the delete and background
	 * buttons are shown.
	 */
	private long uid;
	
	/**
	 * Stores the values in the argument bundle under the same keys onCreate reads, so they survive
	 * the fragment being recreated.
	 */
	public static PhotoFragment newInstance(int position, long uid, boolean optionsShow) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putLong("uid", uid);
		args.putBoolean("options_show", optionsShow);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults: position 0, uid 0 and options hidden.
		if(getArguments() != null) {
			position = getArguments().getInt("position");
			uid = getArguments().getLong("uid");
			optionsShow = getArguments().getBoolean("options_show", false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bg2, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		image = (TouchImageView)view.findViewById(R.id.b9v);
		loadingView = (LoadingImageView)view.findViewById(com.zaltatro.common.R.id.loading_progress);
		optionsLayer = view.findViewById(R.id.evq);
		
		leftIcon = (ImageView)view.findViewById(R.id.evu);
		rightIcon = (ImageView)view.findViewById(R.id.evs);
		label = (TextView)view.findViewById(R.id.evt);
		bottomBar = view.findViewById(R.id.evr);
		actionButton = view.findViewById(R.id.b1z);
		tagButton = view.findViewById(R.id.jng);
		
		container = (RelativeLayout)view.findViewById(R.id.d6_);
		// Tapping the area around the photo records the click, then finishes the activity. A
		// tracking failure is swallowed so it cannot stop the close.
		container.setOnClickListener(new OnClickListener() {
			public void finishActivity(View v) {
				getActivity().finish();
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {	}
				finishActivity(v);
			}
		});
		
		// A single tap on the photo itself closes the gallery in the same way.
		image.setOnClickListener(new OnClickListener() {
			public void finishActivity(View v) {
				getActivity().finish();
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {	}
				finishActivity(v);
			}
		});
		
		final PhotoInfo photo = PhotoManager.getInstance().getPhoto(position);
		// With no photo at this position the spinner stays and the image view is taken out of the
		// layout.
		if(photo == null) {
			loadingView.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			
			String url = photo.getOriginUrl();
			// Falls back to the display URL when there is no original URL.
			if (TextUtils.isEmpty(url)) {
				url = photo.getUrl();
			}
			// strip thumbnail size suffixes to load the full image
			if (url.contains("_225x170.jpg")) {
				url = url.replace("_225x170.jpg", "");
			}
			if (url.contains("_225x170.png")) {
				url = url.replace("_225x170.png", "");
			}
			if (url.contains("_200x200.jpg")) {
				url = url.replace("_200x200.jpg", "");
			}
			if (url.contains("_400x400.jpg")) {
				url = url.replace("_400x400.jpg", "");
			}
			if (url.contains("_160x160.jpg")) {
				url = url.replace("_160x160.jpg", "");
			}
			
			imageUrl = url;
			if(SkinDrawableFactory.isGifUrl(imageUrl)) {
				try {
					// On the GIF path the decoded result is disk cached and the memory cache is
					// skipped. The request is kept in a final variable so the failure callback can
					// retry it.
					final DrawableTypeRequest<String> request = com.bumptech.glide.Glide.with(this).load(url);
					request.asGif().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
					       .skipMemoryCache(true).placeholder(R.drawable.c_v)
					       .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable>() {
					    	   
						@Override
						public void onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource,
								com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.gif.GifDrawable> glideAnimation) {
							loadingView.setVisibility(View.GONE);
							image.setImageDrawable(resource);
							// An animated drawable runs only while this page is the one shown.
							// Otherwise it is stopped until setUserVisibleHint starts it.
							if(image.getDrawable() instanceof Animatable) {
								 if(!getUserVisibleHint()) {
								   ((Animatable)image.getDrawable()).stop();
								 }else {
								   ((Animatable)image.getDrawable()).start();
								 }
							} else {
								loadingView.setVisibility(View.GONE);
								image.setImageResource(R.drawable.c_v);
							}
						}
						
						// If the GIF load fails, the same URL is retried as a static bitmap with
						// the source cached, and the placeholder is shown if that fails too.
						@Override
						public void onLoadFailed(Exception e,
								Drawable errorDrawable) {
							
							// fall back to loading the image as a static bitmap
							request.asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
							             .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap bitmap,
										com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
									loadingView.setVisibility(View.GONE);
									image.setImageBitmap(bitmap);
								}
								
								@Override
								public void onLoadFailed(Exception e,
										Drawable errorDrawable) {
									loadingView.setVisibility(View.GONE);
									image.setImageResource(R.drawable.c_v);
								}
							});
						}
					});
				} catch (OutOfMemoryError err) {
				    // Catches an OutOfMemoryError thrown while the request is set up here, then
				    // hides the spinner and shows the placeholder.
				    DebugLog.e(err);
				    loadingView.setVisibility(View.GONE);
				    image.setImageResource(R.drawable.c_v);
				}
			} else {
				try {
					// Other images load as ARGB_8888 bitmaps, and both success and failure hide
					// the spinner.
					com.bumptech.glide.Glide.with(this).load(url).asBitmap()
					                           .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
					                           .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
				        @Override
						public void onResourceReady(Bitmap resource,
								com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
							loadingView.setVisibility(View.GONE);
							image.setImageBitmap(resource);
						}
						
					    @Override
						public void onLoadFailed(Exception e,
								Drawable errorDrawable) {
							loadingView.setVisibility(View.GONE);
							image.setImageResource(R.drawable.c_v);
						}
					});
				} catch (OutOfMemoryError err) {
				    DebugLog.e(err);
				    loadingView.setVisibility(View.GONE);
				    image.setImageResource(R.drawable.c_v);
				}
			}
		}
		if(optionsShow && photo != null) {
			
			// The animator is created for each new view and then prepared.
			if(animator == null) {
				animator =
							new LaudGifAnimator(leftIcon, rightIcon);
			} 
			// Starts the GIF's download when it is not cached yet, so the first like can show it.
			animator.getGifFile();
			
			// A double tap acts as a tap on the like bar, so it goes through the same tracking and
			// toggle as onClick. Single taps are not consumed and reach the click listener.
			image.setOnDoubleTapListener(new OnDoubleTapListener() {
				
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return false;
				}
				
				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return false;
				}
				
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					bottomBar.performClick();
					return true;
				}
			});
			
			optionsLayer.setVisibility(View.VISIBLE);
			bottomBar.setOnClickListener(this);
			// Draws the current like state without animation.
			updateInfo(false, photo);
			
			// In the owner view the delete button shows. The background button carries the
			// PhotoInfo as its tag and appears only when the photo has a like id.
			if(uid == UserPrefs.getValidUserId()) {
			  actionButton.setVisibility(View.VISIBLE);
			  actionButton.setOnClickListener(this);
			  tagButton.setTag(photo);
			  tagButton.setOnClickListener(this);
			  tagButton.setVisibility(TextUtils.isEmpty(photo.getLikeId()) ? View.GONE : View.VISIBLE);
			} else {
			  actionButton.setVisibility(View.GONE);
			}
		} else {
			// Clears any double tap handler so a double tap never reaches the like bar.
			image.setOnDoubleTapListener(null);
			optionsLayer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Refreshes the like bar from photo. When showAnimation is true and the photo is liked, it
	 * also plays the like animation. A null photo changes nothing.
	 */
	private void updateInfo(boolean showAnimation, PhotoInfo photo) {
		if(photo == null) {
			return;
		}
		if(drawables == null) {
			// The icon size is 10dp converted to pixels, for example 30px at a density of 3. The
			// drawables are built once and then reused.
			int s = DisplayUtils.dip2px(KGApplication.getContext(), 10.0F);
			drawables = new LikeDrawables(KGApplication.getContext(), s);
		}
		// The bar is hidden for photos without a like id.
		bottomBar.setVisibility(TextUtils.isEmpty(photo.getLikeId()) ? View.GONE : View.VISIBLE);
		// The filled icon needs both a logged-in user and a liked photo.
		rightIcon.setImageDrawable(
				UserPrefs.hasValidUser() && photo.isLiked() ? 
				drawables.likedDrawable : drawables.unlikedDrawable);
		label.setText(CountFormatter.format(photo.getLikeCount()));
		if(showAnimation && photo.isLiked()) {
			if(animator != null) {
			   animator.play();
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(image != null && image.isShown()) {
			Drawable dra = image.getDrawable();
			if(dra instanceof Animatable) {
				Animatable anim = ((Animatable)dra);
				// Checking isRunning first avoids restarting an animation that is already running
				// or stopping one that has already stopped.
				if(isVisibleToUser) {
					if(!anim.isRunning()) {
						anim.start();
					}
				} else {
					if(anim.isRunning()) {
						anim.stop();
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the animator together with the view lets the next onViewCreated build one bound
		// to the new icons.
		animator = null;
	}
	
	@Override
	public void onClick(View v) {
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {	}
		onPhotoClick(v);
	}
	
	public void onPhotoClick(View v) {
		int id = v.getId();
		if(id == R.id.b1z) {//删除
			 if(getActivity() instanceof PhotoGalleryActivity) {
				 ((PhotoGalleryActivity)getActivity()).showDeleteDialog();
			 }
		} else if(id == R.id.evr) {//爱心
			// The hosting activity performs the like toggle; any other host gets no toggle.
			if (getActivity() instanceof PhotoGalleryActivity) {
				((PhotoGalleryActivity) getActivity()).checkAndToggleLike();
			}
			// With a logged-in user, the bar is redrawn with animation from the PhotoInfo that
			// PhotoManager returns after the toggle call.
			if(UserPrefs.hasValidUser()) {
				updateInfo(true, PhotoManager.getInstance().getPhoto(position));
			}
		} else if(id == R.id.jng) {//主态
			// The activity receives the button view, whose tag holds the PhotoInfo.
			if(getActivity() instanceof PhotoGalleryActivity) {
				 ((PhotoGalleryActivity)getActivity()).setupBG(v);
			}
			
			// Reports the background setup event with a fixed svar1 value.
			StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), 
					EasyTraceKeys.PHOTO_SETUP_BACKGROUND).setSvar1("主态"));
			
		}
	}
	
	

}
