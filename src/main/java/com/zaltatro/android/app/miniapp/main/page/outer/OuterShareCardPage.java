/*
 * Builds a share card for a mini app and turns it into an image for saving or sharing. On open it
 * shows a loading dialog, builds a QR code from the app's share URL on an IO thread, then fills
 * the card on the main thread with the icon, blurred background, avatar, name, author and
 * description. A horizontal row of share targets drives the rest. The save entry draws the card
 * into a JPEG in the picture directory and asks the media scanner to index it. Every other entry
 * checks the network and a Wi-Fi-only setting through a message round trip, draws the card into
 * the mini-app directory, and sends a message with the chosen position and file path. isSaving
 * blocks further taps until a finish handler clears it, and every Rx subscription is collected so
 * onDestroyView can drop it.
 */
package com.zaltatro.android.app.miniapp.main.page.outer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.api.ApisManager;
import com.zaltatro.android.app.miniapp.api.ui.DialogApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IApi;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.share.ui.ShareItem;
import com.zaltatro.common.share.ui.ShareItemAdapter2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.glide.FastBlurTransformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

@FragmentId(id = 314227975)
public class OuterShareCardPage extends BaseOuterSubPage {

	private final String TAG = "OuterShareCardPage";
	private FrameLayout cardLayout;
	private ImageView blurredIconView;
	private ImageView iconView;
	private ImageView previewImage;
	private ImageView avatarView;
	private TextView nameView;
	private TextView authorView;
	private TextView descView;
	//  分享选中的索引
	private int selectedPosition;
	/**
	 * Filled by buildShareItems during setupRecyclerView; its indexes match adapter positions, so
	 * onRecyclerItemClick can look up the tapped entry's type.
	 */
	private List<ShareItem> shareItems;
	/**
	 * Read from the fragment arguments before the view exists; supplies the pid used in image file
	 * names and every field shown on the card.
	 */
	private AppRouteEntity appEntity;
	private SubscriptionManager2 subscriptions;
	/**
	 * True from the start of a snapshot until onSaveCutViewFinish or onShareCutViewFinish runs on
	 * the main thread; while true, taps on share items only show a toast.
	 */
	private AtomicBoolean isSaving = new AtomicBoolean(false);

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must carry "current_app_info"; onViewCreated, loadShareCard and both click
		// paths read appEntity without a null check.
		appEntity = getArguments().getParcelable("current_app_info");
		return inflater.inflate(R.layout.c05, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created before loadShareCard and any click, since each of them adds its subscription
		// here.
		subscriptions = SubscriptionManager2.create();
		cardLayout = (FrameLayout) view.findViewById(R.id.l6e);
		iconView = (ImageView) view.findViewById(R.id.l6b);
		blurredIconView = (ImageView) view.findViewById(R.id.l6f);
		avatarView = (ImageView) view.findViewById(R.id.l6h);
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.l6d);
		nameView = (TextView) view.findViewById(R.id.l6m);
		authorView = (TextView) view.findViewById(R.id.l6n);
		descView = (TextView) view.findViewById(R.id.l6o);
		previewImage = (ImageView) view.findViewById(R.id.l6i);

		// Builds shareItems as a side effect, so it must run before the list can deliver a click.
		setupRecyclerView(view);
		closeButton.setOnClickListener(new View.OnClickListener() {

			public void onCloseClick(View v) {
				// With no controller attached the close tap is only tracked and the page stays
				// open.
				if (pageController != null) {
					pageController.closePage();
				}
			}

			@Override
			public void onClick(View v) {
				try {
					DataCollector.getInstance().trackClick(v);
				} catch (Throwable e) {
					// click tracking must not block closing
				}
				onCloseClick(v);
			}
		});

		// Runs after every view lookup because its main-thread callback writes to iconView,
		// previewImage and the text views.
		loadShareCard();
	}

	private void setupRecyclerView(View view) {
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.l6p);

		RecyclerView.LayoutManager layoutManager = createLayoutManager(recyclerView);
		recyclerView.setLayoutManager(layoutManager);

		// Adapter positions follow buildShareItems order: position 0 is save and 1 to 5 are
		// third-party targets.
		ShareItemAdapter2 adapter = new ShareItemAdapter2(getPageContext(), buildShareItems(), new ShareItemAdapter2.OnGridItemClickListener() {

			@Override
			public void onItemClick(int position) {
				onRecyclerItemClick(position);
			}
		});

		adapter.setIconSize(DisplayUtils.dip2px(44f));
		adapter.setTextSize(11);
		adapter.setItemSpacing(-1);
		adapter.setFirstItemLeftMargin(DisplayUtils.dip2px(10f));
		adapter.setLastItemRightMargin(DisplayUtils.dip2px(10f));

		recyclerView.setAdapter(adapter);
		registerRecyclerView(recyclerView);
	}

	/**
	 * 分享Item点击事件
	 * @param position
	 */
	private void onRecyclerItemClick(int position) {
		// Checked first so a second tap cannot start another snapshot of the same file while one
		// is still being written.
		if (isSaving.get()) {
			if (DebugLog.isDebug) {
				DebugLog.log(TAG, "onRecyclerItemClick 加载中");
			}
			ToastUtils.show(getPageContext(), "加载中");
			return;
		}

		// Stores the index among the third-party targets, which follow the save entry: tapping
		// position 1 stores 0 and position 5 stores 4. The save entry would store -1, but the save
		// path never reads selectedPosition.
		selectedPosition = position - 1;

		// Type 6 is the save entry from buildShareItems. The file is named by pid, so saving the
		// same app again replaces the earlier image, because cutView deletes any existing file
		// first.
		if (shareItems.get(position).getType() == 6) {
			saveCutView(cardLayout,  FileUtils2.getPictureDir() + File.separator + "miniapp_" + appEntity.getPid() + ".jpg");
		} else {
			// Sharing needs the network; saving does not, so only this branch checks it.
			if (! DisplayUtils.isNetworkAvailable(getPageContext())){
				ToastUtils.show(getPageContext(), R.string.c2a);
				return;
			}

			// The reply Bundle carries "params_only_wifi". When it is true the user is told to
			// change the setting and nothing is drawn; otherwise the card is drawn and shared.
			// Both branches return true to mark the message as handled.
			MiniAppMessageSender.send(MessageBuilder.obtain(130017).setCallback(new MessageCallback() {
				@Override
				public boolean handleMessage(Message msg) {
					final Bundle data = msg.getData();
					boolean isOnlyAllowedWifi = data.getBoolean("params_only_wifi");
					if (isOnlyAllowedWifi) {
						ToastUtils.show(getPageContext(), "当前为2G/3G/4G网络，继续操作需在示例设置中关闭“仅Wi-Fi联网”功能");
						return true;
					}
					// 分享到三方
					shareCutView(cardLayout, "miniapp_" + appEntity.getPid() + ".jpg");
					return true;
				}
			}).build());
		}
	}

	/**
	 * 保存
	 * @param root
	 * @param fName
	 */
	public void saveCutView(final ViewGroup root, final String fName) {
		if (DebugLog.isDebug) {
			DebugLog.log(TAG, "onSaveCutView fName=" + fName);
		}
		// Returns before isSaving is set, so a null root leaves taps enabled.
		if (root == null) {
			return;
		}

		isSaving.set(true);
		// The zip function pairs the view with the target path and runs cutView. A null size
		// becomes an empty string, which onSaveCutViewFinish treats as failure. For example, a
		// successful write returns the path unchanged.
		Subscription subscription = Observable.just(root).observeOn(Schedulers.io()).zipWith(Observable.just(fName), new Func2<ViewGroup, String, String>() {
			@Override
			public String call(ViewGroup viewGroup, String s) {
				if (cutView(viewGroup, s) == null) {
					return "";
				}
				return s;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
			@Override
			public void call(String path) {
				onSaveCutViewFinish(path);
			}
		});

		// Kept so onDestroyView can unsubscribe before the main-thread callback reaches a
		// destroyed view.
		subscriptions.add(subscription);
	}

	/**
	 * 分享
	 * @param root
	 * @param fileName
	 */
	public void shareCutView(final ViewGroup root, final String fileName) {
		if (DebugLog.isDebug) {
			DebugLog.log(TAG, "onShareCutView fileName=" + fileName);
		}
		if (root == null) {
			return;
		}

		isSaving.set(true);
		Subscription subscription = Observable.just(root)
			//  切图一定在一个线程
			.observeOn(Schedulers.io()).map(new Func1<ViewGroup, int[]>() {
				@Override
				public int[] call(ViewGroup group) {
					final String fpath = StoragePaths.miniAppDir;
					File file = new File(fpath);
					if (!file.exists()) {
						file.mkdirs();
					}
					final String path = fpath + fileName;
					return cutView(group, path);
				}
			}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<int[]>() {
				@Override
				public void call(int[] result) {
					// Rebuilds the same concatenated path as the map step, because only the size
					// array travels down the chain; a null array marks failure.
					final String fpath = StoragePaths.miniAppDir;
					onShareCutViewFinish(result,fpath + fileName);
				}
			});

		subscriptions.add(subscription);
	}

	/**
	 * 切图
	 * @param root
	 * @param fPath
	 * @return int[0]: 图片的宽,int[1]: 图片的长
	 */
	private int[] cutView(ViewGroup root, String fPath) {
		if (DebugLog.isDebug) {
			DebugLog.log(TAG, "onCutView fpath=" + fPath);
		}

		FileOutputStream fos = null;
		int[] size = null;
		// Any exception while preparing the file, drawing or compressing falls through to the
		// catch and yields null instead of a size. A view that has not been laid out has zero
		// width or height, which makes Bitmap.createBitmap throw, so it also ends here as null.
		try {
			File file = new LocalFile(fPath);
			FileUtils2.createParentDirs(file);
			if (file.exists()) {
				FileUtils2.deleteFile(file, 0);
			}
			fos = new FileOutputStream(fPath);
			// The bitmap matches the view's current size in pixels. For example, a 1080x1500 card
			// gives a 1080x1500 JPEG at quality 90 and returns {1080, 1500}.
			final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			root.draw(canvas);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			// Only the file is kept, so the bitmap's memory is released right after compressing,
			// and the size is read from the view again.
			bitmap.recycle();
			size = new int[2];
			size[0] = root.getWidth();
			size[1] = root.getHeight();
		} catch(Exception e) {
			size = null;
		} finally {
			try {
				// fos stays null if the failure happened before the stream opened; close errors
				// are only logged and do not change the returned size.
				if (fos != null) {
					fos.close();
				}
			} catch(IOException e) {
				DebugLog.logException(e);
			}
		}
		return size;
	}

	/**
	 * 切图结束（保存到相册）
	 * @param fName
	 */
	public void onSaveCutViewFinish(String fName) {
		if (DebugLog.isDebug) {
			DebugLog.log(TAG, "onSaveCutViewFinish path=" + fName);
		}

		// An empty path is the failure marker from saveCutView's zip function.
		if (!StringUtils.isEmpty(fName)) {
			ToastUtils.show(getPageContext(), getString(com.zaltatro.common.R.string.player_singer_photo_saved));
			//  扫描相册
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			LocalFile f = new LocalFile(fName);
			intent.setData(Uri.fromFile(f));
			BroadcastHelper.sendBroadcast(intent);
		} else {
			ToastUtils.show(getPageContext(), "图片保存失败");
		}

		// Cleared on both outcomes so the share list accepts taps again.
		isSaving.set(false);
	}

	/**
	 * 切图结束（跳转第三方分享）
	 * @param fName
	 * @param size
	 */
	public void onShareCutViewFinish(int[] size,String fName) {
		if (DebugLog.isDebug) {
			DebugLog.log(TAG, "onShareCutViewFinish path=" + fName);
		}

		if (size != null) {
			// Safe to read here, because it was set before the snapshot started and isSaving
			// blocks taps until this handler finishes.
			int position = selectedPosition;
			sendShareIntent(position, fName);
		} else {
			ToastUtils.show(getPageContext(), "分享失败");
		}

		isSaving.set(false);
	}

	/**
	 * 跳转分享页面
	 * @param position
	 * @param fpath
	 */
	private void sendShareIntent(int position, String fpath) {
		// Only the position and file path are sent; whoever receives this message does the actual
		// third-party share.
		MiniAppMessageSender.send(
			MessageBuilder.obtain(120005)
				.put("params_share_position", position)
				.put("params_share_filepath", fpath)
				.build());
	}

	/**
	 * Entry order fixes the adapter positions, and the third argument is the type that
	 * onRecyclerItemClick tests (6 for save). Also assigns the shareItems field that click
	 * handling reads.
	 */
	private List<ShareItem> buildShareItems() {
		shareItems = new ArrayList<>(6);
		shareItems.add(new ShareItem(com.zaltatro.common.R.drawable.comm_share_logo_save, "保存", 6));
		shareItems.add(new ShareItem(R.drawable.ko, "微信", 1));
		shareItems.add(new ShareItem(R.drawable.kf, "朋友圈", 0));
		shareItems.add(new ShareItem(R.drawable.kl, "QQ好友", 3));
		shareItems.add(new ShareItem(R.drawable.km, "QQ空间", 4));
		shareItems.add(new ShareItem(R.drawable.kn, "新浪微博", 5));
		return shareItems;
	}

	private RecyclerView.LayoutManager createLayoutManager(RecyclerView recyclerView) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getPageContext(), LinearLayoutManager.HORIZONTAL, false);
		if (recyclerView != null) {
			// Lets the row show over-scroll effects only when the six items overflow the screen
			// width.
			recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		}
		return layoutManager;
	}

	private void loadShareCard() {
		showLoading();
		// The share bundle and QR code are built on an IO thread; hiding the loading dialog and
		// binding views happen on the main thread.
		Subscription subscription = Observable.just(appEntity)
			.map(new Func1<AppRouteEntity, Bitmap>() {
				@Override
				public Bitmap call(AppRouteEntity appEntity) {
					Bitmap qrBitmap = null;
					Bundle shareBundle = MiniAppUtil.buildShareBundle(appEntity, "", "", "", "from_client");
					if (shareBundle != null) {
						final String pQrCode = shareBundle.getString("share_last_url");
						// With no "share_last_url" in the bundle, no QR code is made and the null
						// result hides the preview.
						if (!TextUtils.isEmpty(pQrCode)) {
							qrBitmap = generateQRCodeBitmap(pQrCode, false);
						}
					}
					return qrBitmap;
				}
			}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Bitmap>() {
				@Override
				public void call(Bitmap qrBitmap) {
					hideLoading2();

					bindCardInfo();
					//  设置二维码
					if (qrBitmap != null) {
						previewImage.setVisibility(View.VISIBLE);
						previewImage.setImageBitmap(qrBitmap);
					} else {
						// INVISIBLE keeps the QR code's space on the card so the layout does not
						// shift.
						previewImage.setVisibility(View.INVISIBLE);
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					// On error the card is still filled in, but previewImage keeps whatever state
					// the layout gave it.
					hideLoading2();

					bindCardInfo();
				}
			});

		subscriptions.add(subscription);
	}

	/**
	 * Looks the dialog API up by name and acts only if it is a DialogApi. It is also called from
	 * onDestroyView so a dialog opened by showLoading does not outlive the page.
	 */
	private void hideLoading2() {
		final MiniAppManager manager = MiniAppManager.getInstance();
		IApi api = manager.getApisManager().getApi("hideLoading");
		//  隐藏之前显示的loading
		if (api instanceof DialogApi) {
			((DialogApi)api).hideLoading(ApisManager.getEmptyCallback());

		}
	}

	private void showLoading() {
		final MiniAppManager manager = MiniAppManager.getInstance();
		IApi api = manager.getApisManager().getApi("showLoading");
		if (api instanceof DialogApi) {
			DialogApi showLoadingApi = (DialogApi) api;
			try {
				JSONObject object = new JSONObject();
				// "mask" true is passed with the request; JSONException can only come from this
				// put.
				object.put("mask", true);
				showLoadingApi.showLoading(object, ApisManager.getEmptyCallback());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 绑定名称，作者，描述,头像
	 */
	private void bindCardInfo() {
		// The builder carrying the blur transformation is used for the background only; the icon
		// is loaded without it.
		com.bumptech.glide.DrawableRequestBuilder<String> requestBuilder = com.bumptech.glide.Glide.with(this)
			.load(appEntity.getIcon())
			.bitmapTransform(new Transformation[]{new FastBlurTransformation(getPageContext(), 2, 0)});
		//  设置首页卡片模糊背景
		requestBuilder.into(blurredIconView);
		//  设置首页卡片Icon
		com.bumptech.glide.Glide.with(this).load(appEntity.getIcon()).into(iconView);
		//  设置头像
		com.bumptech.glide.Glide.with(this)
			.load(appEntity.getIcon())
			.asBitmap()
			.placeholder(R.drawable.chp)
			.into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
					avatarView.setImageBitmap(bitmap);
				}
			});

		// Name is set with no empty check, unlike author and description, which collapse with
		// GONE.
		nameView.setText(appEntity.getName());

		if (!TextUtils.isEmpty(appEntity.getAuthorNickname())) {
			authorView.setVisibility(View.VISIBLE);
			// For example, the nickname "Ann" is shown as "by Ann"; a fixed locale keeps the
			// format independent of device settings.
			authorView.setText(String.format(Locale.CHINA, "by %s", appEntity.getAuthorNickname()));
		} else {
			authorView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(appEntity.getDesc())) {
			descView.setVisibility(View.VISIBLE);
			descView.setText(appEntity.getDesc());
		} else {
			descView.setVisibility(View.GONE);
		}
	}

	/**
	 * 二维码
	 * @param path
	 * @param isForce 是否是Force图片
	 */
	private Bitmap generateQRCodeBitmap(String path, boolean isForce) {
		if (DebugLog.isDebug) {
			DebugLog.log(TAG, "generateQRCodeBitmap path=" + path);
		}

		// Called from the IO thread in loadShareCard, so the page must still be attached for
		// getActivity() to return a context.
		final int backColor = getActivity().getResources().getColor(R.color.a63);
		final int foreColor = getActivity().getResources().getColor(com.zaltatro.common.R.color.kg_share_lyric_portrait_qr_force);

		//   编码
		final int width = DisplayUtils.dip2px(50f);
		final int height = width;
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The margin hint asks ZXing for a one-module quiet zone instead of its default.
			hints.put(EncodeHintType.MARGIN, 1);

			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix;
			matrix = writer.encode(path, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			// Fills the pixels row by row: module (x, y) goes to index y * width + x. For width
			// 150, module (2, 1) goes to index 152. Set modules get foreColor and clear ones get
			// backColor.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = foreColor;
					} else {
						pixels[y * width + x] = backColor;
					}
				}
			}

			Bitmap raw = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			raw.setPixels(pixels, 0, width, 0, 0, width, height);
			Bitmap tinted = EqItemStore.drawQrBackground(raw, foreColor, isForce);

			// raw is recycled right after tinting, so drawQrBackground must return a separate bitmap.
			raw.recycle();

			return tinted;
		} catch(Exception e) {
			DebugLog.logException(e);
		}

		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the status bar to non-light mode each time the page resumes.
		StatusBarUtils.setStatusBarLightMode(getActivity().getWindow(), false);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the loading dialog and cancels pending work, so no callback runs against views
		// that no longer exist.
		hideLoading2();

		if (subscriptions != null) {
			subscriptions.unsubscribe();
		}
	}
}
