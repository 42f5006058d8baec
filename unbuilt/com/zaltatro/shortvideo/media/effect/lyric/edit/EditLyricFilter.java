/*
 * Overlays timed, animated lyric lines on video frames as a GL filter with a movable lyric box.
 * init creates one framebuffer and two surface-sized textures. processData then derives a lyric
 * time from each frame and gets positioned rows, either synchronously through SynLyricLoad or from
 * the EditLyricLoad passed in. It draws the glyph quads active at that time into the second
 * texture and blends the box region of it over a copy of the input frame in the first texture,
 * which becomes the frame's output. The box geometry lives in two eight-float arrays shared by
 * rendering, bitmap capture and the position getters and setters, and show-mode changes take
 * effect lazily on the next shown frame.
 */
package com.zaltatro.shortvideo.media.effect.lyric.edit;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.zaltatro.shortvideo.media.common.MediaData;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.effect.BaseFilter;
import com.zaltatro.shortvideo.media.effect.BaseParam;
import com.zaltatro.shortvideo.media.effect.MediaEffectContext;
import com.zaltatro.shortvideo.media.effect.base.MediaEffectAPI;
import com.zaltatro.shortvideo.media.effect.base.TextureData;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.effect.lyric.CoordInfo;
import com.zaltatro.shortvideo.media.effect.lyric.CurveType;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricParamNode;
import com.zaltatro.shortvideo.media.effect.lyric.DynamicLyricTools;
import com.zaltatro.shortvideo.media.effect.lyric.LyricBlendFilter;
import com.zaltatro.shortvideo.media.effect.lyric.LyricInitParam;
import com.zaltatro.shortvideo.media.effect.lyric.LyricPositionRowInfo;
import com.zaltatro.shortvideo.media.effect.lyric.LyricRenderRowInfo;
import com.zaltatro.shortvideo.media.effect.lyric.RowInfo;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.List;

/**
 * Extends BaseFilter, which supplies mTextureDataOutput, mBaseParam, mParamIsSet, mIsInit,
 * mFilterParam and mMediaEffectAPI; GL work here needs the GL context current on the calling
 * thread.
 */
public class EditLyricFilter extends BaseFilter {
	
	private final String TAG = EditLyricFilter.class.getSimpleName();
	
	private MediaEffectContext mMediaEffectContext = null;
	
	private LyricBlendFilter mLyricBlendFilter = null; // 多行歌词渲染 
	
	/**
	 * The single framebuffer object that every draw here binds, attaching whichever target texture
	 * the step needs; created in init and released in destroy.
	 */
	private int[] mFramebuffer =  new int[1]; // 渲染所拷贝的帧缓冲区ID
	
	/**
	 * Surface-sized texture that receives only the glyphs for the current time, cleared to
	 * transparent before each pass; render blends its box region onto the frame and both
	 * getLyricRectBitmap methods read pixels from it.
	 */
	private TextureData mTextureDataOutput1 = null;
	
	/**
	 * Normalized box corners inside the lyric texture in the order bottom-left, bottom-right,
	 * top-left, top-right, with v measured downward from the top edge; for mode 0 at 720x1280, u
	 * runs 0.075 to 0.925, v is 0.87 at the lower edge and 0.67 at the upper.
	 */
	private float[] mMultiLyricTextureCoord = new float[8]; // 多行歌词纹理坐标
	/**
	 * Box corners in pixels relative to the surface centre with y pointing up, same corner order;
	 * the setters move this box while the texture coordinates keep sampling the mode's region.
	 */
	private float[] mMultiLyricVertexCoord = new float[8]; // 多行歌词顶点坐标
	
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	
	private EditLyricLoad mEditLyricLoad = null;
	/**
	 * Set by setLyricShowMode; processData recomputes the box on the next shown frame and clears
	 * it.
	 */
	private boolean mIsLyricShowModeUpdate = false; // 是否更新了歌词显示模式
	/**
	 * Set when a caller moves the box; on the next mode change processData then refreshes only the
	 * texture coordinates so the moved position survives.
	 */
	private boolean mIsLyricRectPositionUpdate = false; //歌词框位置是否更新了
	/**
	 * Chooses the loader in processData: true fetches rows through SynLyricLoad and deletes the
	 * resulting texture after each frame, false asks mEditLyricLoad.
	 */
	private boolean mIsLyricSynRender = false;
	
	// 回调接口
	private OnEditLyricGetBitmapiListener mOnEditLyricGetBitmapiListener = null;
	private OnEditLyricLoadResourceiListener mOnEditLyricLoadResourceiListener = null;	
	
	/**
	 * Starts false, so nothing is drawn until setLyricIsShow(true), even when parameters are set.
	 */
	private Boolean mLyricIsShow = false;
	
	private List<DynamicLyricParamNode> mDynamicLyricParamNodeList = null; //动态歌词树
	/**
	 * Layout mode 0, 1 or 2 as accepted by setLyricShowMode; it also indexes
	 * DynamicLyricTools.LYRIC_CONFIG for the enter and exit times.
	 */
	private int mLyricShowMode = 0;
	
	private String mLyricTypefaceFilePath = "";
	private int mLyricMultiLineMode = 0;
	/**
	 * Added to the frame time to form mCurrentPts, shifting lyrics against the media.
	 */
	private long mLyricOffsetPts = 0;
	
	/**
	 * Both stay -1 until setLyricShowTime; only when both are set does processData shift
	 * timestamps by the start and hide lyrics outside the window.
	 */
	private long mLyricStartTime = -1L;
	private long mLyricEndTime = -1L;
	
	/**
	 * When false, processData keeps the last mCurrentPts, so the lyric state freezes while frames
	 * keep coming.
	 */
	private boolean mIsUpdateLyricContent = true;
	
	/**
	 * Source indexes whose frames get lyrics; null or empty means every source.
	 */
	private int[] mLyricSourceIndexs = null;
	
	/**
	 * Lyric time in ms last computed by processData; the getLyricRectBitmap overload with
	 * parameters also uses it, so a capture matches the most recent frame.
	 */
	private long mCurrentPts = 0; //当前时间戳
	
	/**
	 * Only allocates CPU-side objects; textures, the framebuffer and blend filter setup wait for
	 * init.
	 */
	public EditLyricFilter(MediaEffectContext mediaEffectContext, EditLyricLoad editLyricLoad) {
		mFilterType = 37;
		mBaseParam = new LyricInitParam();
		mLyricBlendFilter = new LyricBlendFilter();
		mTextureDataOutput1 = new TextureData();
		mMediaEffectContext = mediaEffectContext;
		mEditLyricLoad = editLyricLoad;
	}
	
	/**
	 * Only the surface size is validated here.
	 */
	private boolean checkParam(LyricInitParam param) {
		if (param.mSurfaceWidth <= 0 || param.mSurfaceHeight <= 0) {
			return false;
		}
	
		return true;
	}	

	@Override
	public void updateParam(BaseParam param) {
		
		// A null param is ignored and leaves mParamIsSet as it was.
		if (param != null) {
			// 传递参数
			((LyricInitParam)mBaseParam).copyValueFrom((LyricInitParam)param);
			
			// 检测参数
			if (false == checkParam((LyricInitParam)mBaseParam)) {
				// An invalid size disables drawing through mParamIsSet but keeps the old textures
				// and surface size.
				mParamIsSet = false; // 不设置特效
				
				return;
			}
			
			// Textures are rebuilt only when the size really changes, so repeated calls with the
			// same size do no GL work; a rebuild also resets the box to the current mode's
			// default, dropping any moved position.
			if (mSurfaceWidth != ((LyricInitParam)mBaseParam).mSurfaceWidth || mSurfaceHeight != ((LyricInitParam)mBaseParam).mSurfaceHeight) {
				mSurfaceWidth = ((LyricInitParam)mBaseParam).mSurfaceWidth;
				mSurfaceHeight = ((LyricInitParam)mBaseParam).mSurfaceHeight;
				
				// 初始化纹理
				if (mTextureDataOutput.textureID != -1) { 
					OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
					mTextureDataOutput.textureID = -1;
				}
				if (mTextureDataOutput1.textureID != -1) { 
					OpenGlUtils.deleteTexture(mTextureDataOutput1.textureID);
					mTextureDataOutput1.textureID = -1;
				}		
				mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mSurfaceWidth, mSurfaceHeight);
				mTextureDataOutput.data = null;
				mTextureDataOutput1.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mSurfaceWidth, mSurfaceHeight);
				mTextureDataOutput1.data = null;
				
				// 初始化顶点坐标和纹理坐标
				calcMultiLyricTextureVertexCoord(mLyricShowMode, mMultiLyricVertexCoord, mMultiLyricTextureCoord, true);
				MediaEffectLog.i(TAG, "updateParam mSurfaceWidth=" + mSurfaceWidth + " mSurfaceHeight=" + mSurfaceHeight);				
			}
			
			mParamIsSet = true; // 设置特效
		}
	}

	@Override
	public BaseParam getParam() {
		return mBaseParam;
	}

	/**
	 * Invalid input returns without setting mIsInit, so processData keeps skipping frames.
	 */
	@Override
	public void init(int width, int height, MediaEffectAPI mediaEffectAPI) {
		
		// 检测参数
		if (width <= 0 || height <= 0 || null == mediaEffectAPI) { 
			return;
		}
		
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		mMediaEffectAPI = mediaEffectAPI;
		
		// 初始化渲染模块
		if (null == mLyricBlendFilter) {
			mLyricBlendFilter = new LyricBlendFilter();
		}
		mLyricBlendFilter.init();
		
		// 初始化帧缓冲区ID
		OpenGlUtils.createFrameBuffer(mFramebuffer, 1); 
		
		// 初始化纹理
		if (mTextureDataOutput.textureID != -1) { 
			OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
			mTextureDataOutput.textureID = -1;
		}
		if (mTextureDataOutput1.textureID != -1) { 
			OpenGlUtils.deleteTexture(mTextureDataOutput1.textureID);
			mTextureDataOutput1.textureID = -1;
		}
		mTextureDataOutput.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mSurfaceWidth, mSurfaceHeight);
		mTextureDataOutput.data = null;
		mTextureDataOutput1.textureID = OpenGlUtils.createTexture(GLES20.GL_TEXTURE_2D, mSurfaceWidth, mSurfaceHeight);
		mTextureDataOutput1.data = null;
		
		// 初始化顶点坐标和纹理坐标
		calcMultiLyricTextureVertexCoord(mLyricShowMode, mMultiLyricVertexCoord, mMultiLyricTextureCoord, true);
		
		mIsInit = true;
		
		MediaEffectLog.i(TAG, "init mSurfaceWidth=" + mSurfaceWidth + " mSurfaceHeight=" + mSurfaceHeight);
	}

	@Override
	public void destroy() {
		
		// 判断是否初始化
		if (!mIsInit) {
			return;
		}
		
		// 释放纹理
		if (mTextureDataOutput.textureID != -1) { 
			OpenGlUtils.deleteTexture(mTextureDataOutput.textureID);
			mTextureDataOutput.textureID = -1;
		}
		if (mTextureDataOutput1.textureID != -1) { 
			OpenGlUtils.deleteTexture(mTextureDataOutput1.textureID);
			mTextureDataOutput1.textureID = -1;
		}
		
		if (null != mLyricBlendFilter) {
			mLyricBlendFilter.destroy();
			mLyricBlendFilter = null;
		}
		
		// 释放帧缓冲区ID
		OpenGlUtils.releaseFrameBuffer(mFramebuffer, 1); 
		
		mIsInit = false;
	}
	
	/**
	 * Draws each glyph quad whose time range contains pts into destTexture, animating entries and
	 * exits. A curveTypeList of size 2 gives only the enter effect 3 during a glyph's first
	 * enterTime ms; size 3 adds the exit effect 4 over the last outTime ms of lineDuration with a
	 * fading alpha; any other size, or null, leaves effect at -1. The framebuffer is unbound again
	 * on return.
	 */
	private void getMultiLyricTexture(long pts, List<RowInfo> rowInfoList, List<CurveType> curveTypeList, float lineDuration, int sourceTexture, int destTexture, int lyricShowMode) {
		
		// 渲染
		
		// 连接帧缓冲区
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
		// Attaching the target texture here makes the blend renders below write into destTexture
		// instead of the default framebuffer.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, destTexture, 0);
		GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

		
		// 清屏
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// Declared once for the whole pass, so a glyph whose branch below sets no value passes on
		// the last progress computed, or -1 before any.
		float progress = -1;
		
		int rowCount = rowInfoList.size();
		for (int i = 0; i < rowCount; i++) {
			List<CoordInfo> coordInfoList = rowInfoList.get(i).mCoordInfoList;
			for (int j = 0; j < coordInfoList.size(); j++) {
				CoordInfo coordInfo = coordInfoList.get(j);		
				// Inclusive at both ends: a glyph timed 1000 to 1500 is drawn for every pts from
				// 1000 through 1500.
				if (!(pts < coordInfo.mStartTime || pts > coordInfo.mEndTime)) {
					// Milliseconds since this glyph appeared; pts 1100 on a glyph starting at 1000
					// gives 100.
					float relativeTime = pts - coordInfo.mStartTime;    
					int effect = -1; //特效
					//透明度默认为完全显示
					mFilterParam.fValueArray[0] = 1;	
					if (curveTypeList != null) {
					   if (2 == curveTypeList.size()) {
						   //前部过程
						   if (relativeTime <= DynamicLyricTools.LYRIC_CONFIG[lyricShowMode].enterTime) {
							   effect = 3; //前部特效
							   progress = relativeTime/DynamicLyricTools.LYRIC_CONFIG[lyricShowMode].enterTime; 
						   }				   
					   } else if (3 == curveTypeList.size()) {
						   //前部过程
						   if (relativeTime <= DynamicLyricTools.LYRIC_CONFIG[lyricShowMode].enterTime) {
							   effect = 3; //前部特效
							   progress = relativeTime/DynamicLyricTools.LYRIC_CONFIG[lyricShowMode].enterTime; 
						   } else {		   //消失过程	
							   // The exit window is the last outTime ms of lineDuration; with
							   // lineDuration 3000 and outTime 500 it starts at 2500, so
							   // relativeTime 2750 gives progress 0.5 and alpha 0.5.
							   if (relativeTime > (lineDuration - DynamicLyricTools.LYRIC_CONFIG[lyricShowMode].outTime)) {   
								   progress = (relativeTime-(lineDuration - DynamicLyricTools.LYRIC_CONFIG[lyricShowMode].outTime))/DynamicLyricTools.LYRIC_CONFIG[lyricShowMode].outTime;				     
								   effect = 4; //消失特效
								   mFilterParam.fValueArray[0] = 1 - progress; //完全显示--> 慢慢变为透明
							   }
						   }						   
					   }
					}
					
					// The coordinates used below are those returned by curveDeal, which receives
					// the glyph's index in its row, the row length, the curve types, progress and
					// effect.
					coordInfo = DynamicLyricTools.curveDeal(coordInfo, j, coordInfoList.size(), curveTypeList, progress, effect, lyricShowMode);
					// Glyph coordinates are scaled by half the surface size and y is negated,
					// giving the centred pixel space that mMultiLyricVertexCoord also uses; a left
					// of -1 on a 720 wide surface maps to -360.
					float vertexCoordArray[] = {
					        coordInfo.mVertexCoordLeft*mSurfaceWidth/2,  -coordInfo.mVertexCoordDown*mSurfaceHeight/2,   
					        coordInfo.mVertexCoordRight*mSurfaceWidth/2, -coordInfo.mVertexCoordDown*mSurfaceHeight/2,       
							coordInfo.mVertexCoordLeft*mSurfaceWidth/2,  -coordInfo.mVertexCoordTop*mSurfaceHeight/2,     
							coordInfo.mVertexCoordRight*mSurfaceWidth/2, -coordInfo.mVertexCoordTop*mSurfaceHeight/2,};
					
					// Vertices are listed bottom row first while texture rows start with
					// mTextureCoordTop, so the glyph's lower vertices take the top texture
					// coordinates.
					float textureCoordArray[] = {
						coordInfo.mTextureCoordLeft, coordInfo.mTextureCoordTop,     
						coordInfo.mTextureCoordRight, coordInfo.mTextureCoordTop,      
						coordInfo.mTextureCoordLeft, coordInfo.mTextureCoordDown,     
						coordInfo.mTextureCoordRight, coordInfo.mTextureCoordDown,};
					
						// Compares the glyph's lower edge, moved into a 0 to height range, with
						// the box's lower edge scaled from mMultiLyricTextureCoord[1]; once a
						// glyph passes it the rest of that row is skipped, and since break leaves
						// only the inner loop, later rows are still drawn.
						if((-coordInfo.mVertexCoordDown) * mSurfaceHeight/2+mSurfaceHeight/2 > mMultiLyricTextureCoord[1] * mSurfaceHeight){
						   break;
					   }
					
					mLyricBlendFilter.blendRender(vertexCoordArray, textureCoordArray, sourceTexture, mSurfaceWidth, mSurfaceHeight, 0, 1, 0, 0, 1);
				}							   
			}
		}
		
		// 断开帧缓冲区
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}
	

	/**
	 * Derives the default box for a show mode and writes it into the given arrays, optionally
	 * leaving the vertex output alone. Modes 0 and 1 use 85% width and 20% height with the centre
	 * 27% or 30% of the height below the surface centre, mode 2 uses full width, and other values
	 * give the whole surface centred. Mode 0 at 720x1280 gives width 612, height 256 and gap
	 * 345.6, so x -306 to 306 and y -473.6 to -217.6.
	 */
	private void calcMultiLyricTextureVertexCoord(int lyricShowMode, float[] vertexCoord, float[] textureCoord, boolean isNeedUpdateVertexCoord) {
			
		int lyricWidth = mSurfaceWidth;
		int lyricHeight = mSurfaceHeight;
		float bottomGap = 0;		
		switch (lyricShowMode) {
		case 0:
			lyricWidth = (int) (mSurfaceWidth * 0.85f);
			lyricHeight = (int) (mSurfaceHeight * 0.2f);
			bottomGap = 0.27f;								
			break;
		case 1:
			lyricWidth = (int) (mSurfaceWidth * 0.85f);
			lyricHeight = (int) (mSurfaceHeight * 0.2f);
			bottomGap = 0.3f;		
			break;
		case 2:
			lyricWidth = (int) (mSurfaceWidth * 1.0f);
			lyricHeight = (int) (mSurfaceHeight * 0.2f);
			bottomGap = 0.27f;	
			break;
		default:
			break;
		}
		
		// The width halves use integer division truncating toward zero, so an odd width such as
		// 613 yields -306 and 306 and loses a pixel; the gap term is float.
		float left = -lyricWidth * 1 / 2;
		float down = -lyricHeight * 1 / 2-bottomGap * mSurfaceHeight;
		float right = lyricWidth * 1 / 2;
		float top = lyricHeight * 1 / 2-bottomGap * mSurfaceHeight;		
		float[] multiLyricVertexCoord = { 
		        left,  down, 
				right, down,				
				left, top,  
				right, top		        
		};	
		
		// Maps centred pixels to 0..1 as u = (x + W/2) / W and v = (H/2 - y) / H, so v grows
		// downward; for mode 0 at 720x1280 the lower edge -473.6 gives v 0.87.
		float[] multiLyricTextureCoord = {
				(left+mSurfaceWidth/2.0f) / mSurfaceWidth,  (-down+mSurfaceHeight/2.0f) / mSurfaceHeight,
				(right+mSurfaceWidth/2.0f) / mSurfaceWidth, (-down+mSurfaceHeight/2.0f) / mSurfaceHeight,			
				(left+mSurfaceWidth/2.0f) / mSurfaceWidth, (-top+mSurfaceHeight/2.0f) / mSurfaceHeight,
				(right+mSurfaceWidth/2.0f) / mSurfaceWidth, (-top+mSurfaceHeight/2.0f) / mSurfaceHeight
		};
		
		textureCoord[0] = multiLyricTextureCoord[0];
		textureCoord[1] = multiLyricTextureCoord[1];
		textureCoord[2] = multiLyricTextureCoord[2]; 
		textureCoord[3] = multiLyricTextureCoord[3]; 
		textureCoord[4] = multiLyricTextureCoord[4];  
		textureCoord[5] = multiLyricTextureCoord[5];  
		textureCoord[6] = multiLyricTextureCoord[6]; 
		textureCoord[7] = multiLyricTextureCoord[7];	
		
		// When false, only the sampled region changes and the on-screen box keeps the caller's
		// placement.
		if (isNeedUpdateVertexCoord) {
			vertexCoord[0] = multiLyricVertexCoord[0];
			vertexCoord[1] = multiLyricVertexCoord[1];
			vertexCoord[2] = multiLyricVertexCoord[2]; 
			vertexCoord[3] = multiLyricVertexCoord[3]; 
			vertexCoord[4] = multiLyricVertexCoord[4];  
			vertexCoord[5] = multiLyricVertexCoord[5];  
			vertexCoord[6] = multiLyricVertexCoord[6]; 
			vertexCoord[7] = multiLyricVertexCoord[7];
		}
	}
	
	// 获取歌词框图片
	public void getLyricRectBitmap() {
		
		// 计算实际纹理坐标
		float lyricTextureLeft = mMultiLyricTextureCoord[0] * mSurfaceWidth;
		// Index 5 holds the v of the box's upper screen edge and index 1 that of its lower edge,
		// so with mode 0 at 720x1280 the read spans 857.6 to 1113.6, a height of 256, and a width
		// of 612 from x 54.
		float lyricTextureRight = mMultiLyricTextureCoord[2] * mSurfaceWidth;
		float lyricTextureDown = mMultiLyricTextureCoord[5] * mSurfaceHeight;
		float lyricTextureTop = mMultiLyricTextureCoord[1] * mSurfaceHeight;
		float lyricTextureWidth = lyricTextureRight - lyricTextureLeft;
		float lyricTextureHeight = lyricTextureTop - lyricTextureDown;
		
		// Reads whatever the lyric texture last held, with no new render, and tags the result with
		// the current mode, typeface path, multi-line mode and box position; without a listener
		// only the log line runs.
		if (mOnEditLyricGetBitmapiListener != null) {
			
			// 连接帧缓冲区
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureDataOutput1.textureID, 0);
		
			// Edges are truncated to int before the read, so a fractional edge such as 857.6
			// becomes 857.
			Bitmap bitmap = OpenGlUtils.saveFrameBufferToBitmap(mFramebuffer[0], (int)lyricTextureLeft, (int)lyricTextureDown, (int)lyricTextureWidth, (int)lyricTextureHeight);
			
			// 断开帧缓冲区
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			
			LyricBitmapCache lyricBitmapCache = new LyricBitmapCache();
			lyricBitmapCache.bitmap = bitmap;			
			lyricBitmapCache.lyricShowMode = mLyricShowMode;
			lyricBitmapCache.lyricTypefaceFilePath = mLyricTypefaceFilePath;
			if (null == lyricBitmapCache.lyricTypefaceFilePath) {
				lyricBitmapCache.lyricTypefaceFilePath = "";
			}
			lyricBitmapCache.lyricMultiLineMode = mLyricMultiLineMode;
			lyricBitmapCache.lyricRectPosition = getLyricRectPosition(mMultiLyricVertexCoord, mSurfaceWidth, mSurfaceHeight);
			
			mOnEditLyricGetBitmapiListener.lyricRectBitmapArrived(lyricBitmapCache);
		}
		
		MediaEffectLog.i(TAG, "getLyricRectBitmap");
	}
	
	// 获取歌词框图片
	public void getLyricRectBitmap(int lyricShowMode, String lyricTypefaceFilePath, Paint paint, int lyricMultiLineMode) {
		
		// 检测
		if (false == checkDynamicLyricParamNodeList(mDynamicLyricParamNodeList) || null == paint 
				|| lyricShowMode < 0 || lyricShowMode > 2  || lyricMultiLineMode < 0 || lyricMultiLineMode > 1) {
			// Reached when the stored lyric list is missing or has a null row, paint is null, or a
			// mode lies outside 0..2 or 0..1; nothing is rendered or sent.
			MediaEffectLog.e(TAG, "getLyricRectBitmap param error");
			
			return;
		}
		
		// 获取定位信息
		LyricPositionRowInfo lyricPositionRowInfo = SynLyricLoad.GetLyricPositionRowInfo(mCurrentPts, mDynamicLyricParamNodeList, paint);
		// SynLyricLoad builds the rows for mCurrentPts with the given paint; without a texture
		// there is nothing to draw.
		if (lyricPositionRowInfo == null || lyricPositionRowInfo.mTextureInfo == null) {
			MediaEffectLog.e(TAG, "getLyricRectBitmap GetLyricPositionRowInfo lyricPositionRowInfo is null");
			return;
		}
		
		// 获取渲染信息
		LyricRenderRowInfo lyricRenderRowInfo = new LyricRenderRowInfo();
		// Layout uses the requested modes, not the stored ones, so previewing another style leaves
		// the filter's state untouched.
		SynLyricLoad.GetLyricRenderRowInfo(lyricPositionRowInfo, lyricRenderRowInfo, lyricShowMode, lyricMultiLineMode, mSurfaceWidth, mSurfaceHeight);
		
		// 计算顶点坐标和纹理坐标
		float[] vertexCoord = new float[8];
		float[] textureCoord = new float[8];
		// Local arrays hold the default box for the requested mode; mMultiLyricVertexCoord and any
		// moved position are not consulted.
		calcMultiLyricTextureVertexCoord(lyricShowMode, vertexCoord, textureCoord, true);
		
		// 计算实际纹理坐标
		float lyricTextureLeft = textureCoord[0] * mSurfaceWidth;
		float lyricTextureRight = textureCoord[2] * mSurfaceWidth;
		float lyricTextureDown = textureCoord[5] * mSurfaceHeight;
		float lyricTextureTop = textureCoord[1] * mSurfaceHeight;
		float lyricTextureWidth = lyricTextureRight - lyricTextureLeft;
		float lyricTextureHeight = lyricTextureTop - lyricTextureDown;
		
		// Without a listener nothing is rendered, but the loaded texture is still deleted below.
		if (mOnEditLyricGetBitmapiListener != null) {
			List<RowInfo> rowInfoList = lyricRenderRowInfo.rowInfoList;
			List<CurveType> curveTypeList = lyricRenderRowInfo.curveTypeList;
			float duration = lyricRenderRowInfo.endTime - lyricRenderRowInfo.startTime;
			TextureInfo textureInfo = lyricRenderRowInfo.textureInfo;
			if (rowInfoList != null && rowInfoList.size() > 0) {
				
				// 获取歌词框图像
				getMultiLyricTexture(mCurrentPts, rowInfoList, curveTypeList, duration, textureInfo.mTextureID, mTextureDataOutput1.textureID, lyricShowMode);
				
				// 连接帧缓冲区
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
				GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureDataOutput1.textureID, 0);
			
				Bitmap bitmap = OpenGlUtils.saveFrameBufferToBitmap(mFramebuffer[0], (int)lyricTextureLeft, (int)lyricTextureDown, (int)lyricTextureWidth, (int)lyricTextureHeight);
				
				// 断开帧缓冲区
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				
				LyricBitmapCache lyricBitmapCache = new LyricBitmapCache();
				lyricBitmapCache.bitmap = bitmap;			
				lyricBitmapCache.lyricShowMode = lyricShowMode;
				lyricBitmapCache.lyricTypefaceFilePath = lyricTypefaceFilePath;
				if (null == lyricBitmapCache.lyricTypefaceFilePath) {
					lyricBitmapCache.lyricTypefaceFilePath = "";
				}
				lyricBitmapCache.lyricMultiLineMode = lyricMultiLineMode;
				lyricBitmapCache.lyricRectPosition = getLyricRectPosition(vertexCoord, mSurfaceWidth, mSurfaceHeight);
				
				mOnEditLyricGetBitmapiListener.lyricRectBitmapArrived(lyricBitmapCache);
			}
		}
		
		// The texture from this synchronous load is deleted on every path past the null check,
		// whether or not a bitmap was sent.
		TextureInfo textureInfo = lyricPositionRowInfo.mTextureInfo;
		if (textureInfo != null && textureInfo.mTextureID != -1) {
			OpenGlUtils.deleteTexture(textureInfo.mTextureID);
		}
		
		MediaEffectLog.i(TAG, "getLyricRectBitmap lyricShowMode=" + lyricShowMode + " lyricTypefaceFilePath=" + lyricTypefaceFilePath + " paint=" + paint + " lyricMultiLineMode=" + lyricMultiLineMode);
	}
	
	/**
	 * Converts centred, y-up vertex coordinates into pixels from the top-left, ordered left,
	 * right, top, down: x adds W/2 by integer division and y becomes H - (y + H/2). For mode 0 at
	 * 720x1280, x -306 and 306 give 54 and 666, upper y -217.6 gives top 857.6 and lower y -473.6
	 * gives down 1113.6.
	 */
	private float[] getLyricRectPosition(float[] multiLyricVertexCoord, int surfaceWidth, int surfaceHeight) {
		float[] lyricRectPosition = new float[4];
		lyricRectPosition[0] = multiLyricVertexCoord[0] + surfaceWidth / 2;
		lyricRectPosition[1] = multiLyricVertexCoord[2] + surfaceWidth / 2;
		lyricRectPosition[2] = multiLyricVertexCoord[5] + surfaceHeight / 2;
		lyricRectPosition[3] = multiLyricVertexCoord[1] + surfaceHeight / 2;
		// Flipping here makes top the smaller number, the layout the setters expect.
		lyricRectPosition[2] = surfaceHeight - lyricRectPosition[2];
		lyricRectPosition[3] = surfaceHeight - lyricRectPosition[3];
		
		return lyricRectPosition;
	}
	
	/**
     * 获取歌词框位置
     * @return float[] 歌词框位置 : left/right/top/down
     */
	public float[] getLyricRectPosition() {
		// Same conversion as the private overload, applied to the live box, so it reflects any
		// moved position.
		float[] lyricRectPosition = new float[4];
		lyricRectPosition[0] = mMultiLyricVertexCoord[0] + mSurfaceWidth / 2;
		lyricRectPosition[1] = mMultiLyricVertexCoord[2] + mSurfaceWidth / 2;
		lyricRectPosition[2] = mMultiLyricVertexCoord[5] + mSurfaceHeight / 2;
		lyricRectPosition[3] = mMultiLyricVertexCoord[1] + mSurfaceHeight / 2;
		lyricRectPosition[2] = mSurfaceHeight - lyricRectPosition[2];
		lyricRectPosition[3] = mSurfaceHeight - lyricRectPosition[3];
		
		return lyricRectPosition;
	}
	
	/**
	 * Computes the default box a show mode would get, by the same rules as
	 * calcMultiLyricTextureVertexCoord, and converts it to pixels without touching the stored box;
	 * an unknown mode gives the whole surface, 0, 720, 0, 1280 at 720x1280.
	 */
	public float[] getLyricRectPosition(int lyricShowMode) {
		int lyricWidth = mSurfaceWidth;
		int lyricHeight = mSurfaceHeight;
		float bottomGap = 0;		
		switch (lyricShowMode) {
		case 0:
			lyricWidth = (int) (mSurfaceWidth * 0.85f);
			lyricHeight = (int) (mSurfaceHeight * 0.2f);
			bottomGap = 0.27f;								
			break;
		case 1:
			lyricWidth = (int) (mSurfaceWidth * 0.85f);
			lyricHeight = (int) (mSurfaceHeight * 0.2f);
			bottomGap = 0.3f;		
			break;
		case 2:
			lyricWidth = (int) (mSurfaceWidth * 1.0f);
			lyricHeight = (int) (mSurfaceHeight * 0.2f);
			bottomGap = 0.27f;	
			break;
		default:
			break;
		}
		
		float left = -lyricWidth * 1 / 2;
		float down = -lyricHeight * 1 / 2-bottomGap * mSurfaceHeight;
		float right = lyricWidth * 1 / 2;
		float top = lyricHeight * 1 / 2-bottomGap * mSurfaceHeight;
		float[] multiLyricVertexCoord = { 
		        left,  down, 
				right, down,				
				left, top,  
				right, top		        
		};
		
		float[] lyricRectPosition = new float[4];
		lyricRectPosition[0] = multiLyricVertexCoord[0] + mSurfaceWidth / 2;
		lyricRectPosition[1] = multiLyricVertexCoord[2] + mSurfaceWidth / 2;
		lyricRectPosition[2] = multiLyricVertexCoord[5] + mSurfaceHeight / 2;
		lyricRectPosition[3] = multiLyricVertexCoord[1] + mSurfaceHeight / 2;
		lyricRectPosition[2] = mSurfaceHeight - lyricRectPosition[2];
		lyricRectPosition[3] = mSurfaceHeight - lyricRectPosition[3];
		
		return lyricRectPosition;
	}
	/**
     * 设置歌词位置框位置
     * @param lyricRectPosition 歌词位置框 : left/right/top/down
     */
	public void setLyricRectPosition(float[] lyricRectPosition) {			
		// Expects left, right, top and down in pixels from the top-left, as getLyricRectPosition
		// returns; an array of any other length is ignored.
		if (lyricRectPosition == null || 4 != lyricRectPosition.length) {
			return;
		}
			
		if (mMultiLyricVertexCoord != null) {		
			// Inverse of getLyricRectPosition, x = px - W/2 and y = H - py - H/2, so top 857.6 on
			// a 1280 high surface gives -217.6; only vertex coordinates change, so the same
			// texture region is drawn into the new rectangle.
			float left = lyricRectPosition[0] - mSurfaceWidth / 2;
			float right = lyricRectPosition[1] - mSurfaceWidth / 2;
			float top = mSurfaceHeight - lyricRectPosition[2] - mSurfaceHeight / 2;
			float down = mSurfaceHeight - lyricRectPosition[3] - mSurfaceHeight / 2;
			mMultiLyricVertexCoord[0] = left;
			mMultiLyricVertexCoord[1] = down;
			mMultiLyricVertexCoord[2] = right;
			mMultiLyricVertexCoord[3] = down;	
			mMultiLyricVertexCoord[4] = left;
			mMultiLyricVertexCoord[5] = top;
			mMultiLyricVertexCoord[6] = right;
			mMultiLyricVertexCoord[7] = top;				
			// Keeps this placement through the next show-mode change; see processData.
			mIsLyricRectPositionUpdate = true;
			
			MediaEffectLog.i(TAG, "setLyricRectPosition left=" + lyricRectPosition[0] + " right=" + lyricRectPosition[1] + " top=" + lyricRectPosition[2] + " down=" + lyricRectPosition[3]);
		}
	}
	
	/**
     * 设置歌词位置框位置
     * @param lyricRectLeft 歌词位置框左边距
     * @param lyricRectTop 歌词位置框上边距
     */
	public void setLyricRectPosition(float lyricRectLeft, float lyricRectTop) {
										
		// 判断
		if (lyricRectLeft < 0 || lyricRectTop < 0) {
			// Negative offsets leave the box unchanged.
			return;
		}
			
		if (mMultiLyricVertexCoord != null) {		
			// Moves the box but keeps its width and height: a 612 by 256 box moved to left 100 and
			// top 200 on 720x1280 gets x -260 to 352 and y 440 down to 184.
			float left = lyricRectLeft - mSurfaceWidth / 2;
			float right = mMultiLyricVertexCoord[2] + left - mMultiLyricVertexCoord[0];
			float top = mSurfaceHeight - lyricRectTop - mSurfaceHeight / 2;
			float down = top - (mMultiLyricVertexCoord[5] - mMultiLyricVertexCoord[1]);			
			mMultiLyricVertexCoord[0] = left;
			mMultiLyricVertexCoord[1] = down;
			mMultiLyricVertexCoord[2] = right;
			mMultiLyricVertexCoord[3] = down;	
			mMultiLyricVertexCoord[4] = left;
			mMultiLyricVertexCoord[5] = top;
			mMultiLyricVertexCoord[6] = right;
			mMultiLyricVertexCoord[7] = top;
			
			mIsLyricRectPositionUpdate = true;
			
			MediaEffectLog.i(TAG, "setLyricRectPosition lyricRectLeft=" + lyricRectLeft + " lyricRectTop=" + lyricRectTop);
		}
	}
	
	/**
     * 设置歌词编辑回调函数
     * @param onEditLyricGetBitmapiListener 歌词编辑回调函数
     */
	public void setOnEditLyricGetBitmapListener(
			OnEditLyricGetBitmapiListener onEditLyricGetBitmapiListener) {
		this.mOnEditLyricGetBitmapiListener = onEditLyricGetBitmapiListener;
		
		MediaEffectLog.i(TAG, "setOnLyricRenderListener onEditLyricGetBitmapListener=" + onEditLyricGetBitmapiListener);
	}
	
	public void setOnEditLyricLoadResourceiListener(
			OnEditLyricLoadResourceiListener onEditLyricLoadResourceiListener) {
		this.mOnEditLyricLoadResourceiListener = onEditLyricLoadResourceiListener;
		
		MediaEffectLog.i(TAG, "setOnEditLyricLoadResourceiListener onEditLyricLoadResourceiListener=" + onEditLyricLoadResourceiListener);
	}
	
	/**
     * 设置歌词是否显示
     * @param lyricIsShow 歌词是否显示 true false
     */
	public void setLyricIsShow(Boolean lyricIsShow) {
		// Checked together with mParamIsSet on every frame; false stops drawing while timestamps
		// are still tracked.
		this.mLyricIsShow = lyricIsShow;
	}
	
	public boolean getLyricIsShow() {
		return mLyricIsShow;
	}
	
	// 检测动态歌词树是否正确
	private boolean checkDynamicLyricParamNodeList(List<DynamicLyricParamNode> dynamicLyricParamNodeList) {
		
		// 检测
		if (null == dynamicLyricParamNodeList || dynamicLyricParamNodeList.size() <= 0) {
			// Null and empty lists are rejected, and so is any list with a node whose row is null.
			return false;
		}
		
		for (int i = 0; i < dynamicLyricParamNodeList.size(); i++) {
			if (null == dynamicLyricParamNodeList.get(i).row) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
     * 设置动态歌词参数树
     * @param dynamicLyricParamNodeList 动态歌词参数树
     */
	public void setDynamicLyricParamNodeList(
			List<DynamicLyricParamNode> dynamicLyricParamNodeList) {
		
		// 检测
		if (false == checkDynamicLyricParamNodeList(dynamicLyricParamNodeList)) {
			return;
		}
		
		// The same list instance is kept here and handed to mEditLyricLoad, so both read one list;
		// an invalid list leaves the previous one in place.
		this.mDynamicLyricParamNodeList = dynamicLyricParamNodeList;
		if (mEditLyricLoad != null) {
			mEditLyricLoad.setDynamicLyricParamNodeList(dynamicLyricParamNodeList);
		}
		
		MediaEffectLog.i(TAG, "setDynamicLyricParamNodeList dynamicLyricParamNodeList size=" + dynamicLyricParamNodeList.size());
	}
	
	/**
     * 设置歌词是显示模式
     * @param lyricShowMode 歌词显示模式
     */
	public void setLyricShowMode(int lyricShowMode) {
		
		// Out-of-range or unchanged modes are ignored; the box is recomputed on the next shown
		// frame in processData, not here.
		if (lyricShowMode >= 0 && lyricShowMode <= 2 && this.mLyricShowMode != lyricShowMode) {
			mIsLyricShowModeUpdate = true;
			this.mLyricShowMode = lyricShowMode;
			
			MediaEffectLog.i(TAG, "setLyricShowMode lyricShowMode=" + lyricShowMode);
		}
	}
	public int getLyricShowMode(){
		return mLyricShowMode;
	}
	/**
     * 设置字体文件路径和画笔
     * @param lyricTypefaceFilePath 字体文件路径
     * @param paint 画笔
     */
	public void setLyricTypefaceFilePath(String lyricTypefaceFilePath, Paint paint) {
		
		if (lyricTypefaceFilePath == null || paint == null) {
			return;
		}
		
		// Without a loader the path is not stored either, so getLyricTypefaceFilePath keeps
		// returning the old value.
		if (mEditLyricLoad != null) {
			this.mLyricTypefaceFilePath = lyricTypefaceFilePath;
			mEditLyricLoad.setPaint(paint);
			
			MediaEffectLog.i(TAG, "setTypefaceFilePath lyricTypefaceFilePath=" + lyricTypefaceFilePath);
		}
		
	}
	public String getLyricTypefaceFilePath(){
		return mLyricTypefaceFilePath;
	}
	
	/**
     * 设置歌词多行模式
     * @param lyricMultiLineMode 多行模式
     */
	public void setLyricMultiLineMode(int lyricMultiLineMode) {
		
		// Stored without a range check and passed to SynLyricLoad.GetLyricRenderRowInfo during
		// render.
		this.mLyricMultiLineMode = lyricMultiLineMode;
		
		MediaEffectLog.i(TAG, "setLyricMultiLineMode lyricMultiLineMode=" + lyricMultiLineMode);
	}
	public int getLyricMultiLineMode(){
		return mLyricMultiLineMode;
	}
	/**
     * 设置歌词时间戳偏移量
     * @param lyricOffsetPts 歌词时间戳偏移量
     */
	public void setLyricOffsetPts(long lyricOffsetPts) {
		
		// Accepted even when negative, unlike in initDynamicLyricParamNodeListAndPaint;
		// processData then skips frames whose summed time falls below zero.
		this.mLyricOffsetPts = lyricOffsetPts;
		
		MediaEffectLog.i(TAG, "setLyricOffsetPts lyricOffsetPts=" + lyricOffsetPts);
	}
	
	/**
     * 设置歌词显示时间
     * @param lyricStartTime 歌词显示时间
     * @param lyricEndTime 歌词显示时间
     */
	public void setLyricShowTime(long lyricStartTime, long lyricEndTime) {
		
		// Passing -1 for either value turns off both the display window and the timestamp shift.
		this.mLyricStartTime = lyricStartTime;
		this.mLyricEndTime = lyricEndTime;
		
		MediaEffectLog.i(TAG, "setVideoOffsetPts lyricStartTime=" + lyricStartTime + " lyricEndTime=" + lyricEndTime);
	}
	
	/**
     * 设置是否强制更新歌词内容
     * @param isUpdateLyricContent 是否强制更新歌词内容
     */
	public void setIsUpdateLyricContent(boolean isUpdateLyricContent) {
		
		this.mIsUpdateLyricContent = isUpdateLyricContent;
		
		MediaEffectLog.i(TAG, "setIsUpdateLyricContent isUpdateLyricContent=" + isUpdateLyricContent);
	}
	
	
	/**
     * 设置是否同步渲染歌词
     * @param isLyricSynRender 是否同步渲染歌词
     */
	public void setIsLyricSynRender(boolean isLyricSynRender) {
		
		this.mIsLyricSynRender  = isLyricSynRender;
		
		MediaEffectLog.i(TAG, "setIsLyricSynRender isLyricSynRender=" + isLyricSynRender);
	}
	
	/**
     * 初始化动态歌词树、字体文件路径、画笔、时间戳偏移量
     * @param dynamicLyricParamNodeList 动态歌词树
     * @param lyricTypefaceFilePath 字体文件路径
     * @param paint 画笔
     * @param lyricOffsetPts 时间戳偏移量
     */
	public void initDynamicLyricParamNodeListAndPaint(List<DynamicLyricParamNode> dynamicLyricParamNodeList, String lyricTypefaceFilePath, Paint paint, long lyricOffsetPts) {
		// Any invalid argument, including a negative offset, rejects the whole call and keeps all
		// previous values.
		if (false == checkDynamicLyricParamNodeList(dynamicLyricParamNodeList) || lyricTypefaceFilePath == null || paint == null || lyricOffsetPts < 0) {
			return;
		}
		
		// These three fields are stored even when mEditLyricLoad is null; the paint goes only to
		// the loader.
		this.mDynamicLyricParamNodeList = dynamicLyricParamNodeList;
		this.mLyricTypefaceFilePath= lyricTypefaceFilePath;
		this.mLyricOffsetPts = lyricOffsetPts;
		if (mEditLyricLoad != null) {
			mEditLyricLoad.initDynamicLyricParamNodeListAndPaint(dynamicLyricParamNodeList, paint, lyricOffsetPts);
			
			MediaEffectLog.i(TAG, "initDynamicLyricParamNodeListAndPaint lyricPts=" + lyricOffsetPts);
		}
	}
	
	public void setLyricSourceIndex(int[] sourceIndex){
		// The array is kept as passed, not copied.
		mLyricSourceIndexs = sourceIndex;
	}
	
	private boolean isInSourceIndex(int sourceIndex){
		
		// Frames with a negative source index pass as well.
		if(mLyricSourceIndexs == null || mLyricSourceIndexs.length <= 0 || sourceIndex < 0){
			return true;
		}
		for(int i = 0;i < mLyricSourceIndexs.length; i++){
			if(sourceIndex == mLyricSourceIndexs[i]){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Draws one frame's lyrics and points data at the result: the input is copied into
	 * mTextureDataOutput, glyphs go into mTextureDataOutput1, and the box region of that texture
	 * is blended into the copy at the box position. With no rows, data is left untouched; the
	 * output texture is reused every frame, so data.mTextureId must be consumed before the next
	 * call.
	 */
	private void render(LyricPositionRowInfo lyricPositionRowInfo, MediaData data){
		
		// 检测
		if (null == lyricPositionRowInfo) {
			
			// A null position leaves the frame untouched.
			return;
		}
		
		
		// 获取渲染信息
		LyricRenderRowInfo lyricRenderRowInfo = new LyricRenderRowInfo();
		// Uses the stored show and multi-line modes, unlike the bitmap preview, which passes its
		// own.
		SynLyricLoad.GetLyricRenderRowInfo(lyricPositionRowInfo, lyricRenderRowInfo, mLyricShowMode, mLyricMultiLineMode, mSurfaceWidth, mSurfaceHeight);
		
		List<RowInfo> rowInfoList = lyricRenderRowInfo.rowInfoList;
		List<CurveType> curveTypeList = lyricRenderRowInfo.curveTypeList;
		float duration = lyricRenderRowInfo.endTime - lyricRenderRowInfo.startTime;
		TextureInfo textureInfo = lyricRenderRowInfo.textureInfo;
		
		if (rowInfoList != null && rowInfoList.size() > 0) {
			
			// 拷贝输入纹理
			mMediaEffectContext.copyTexture(data.mTextureId, mTextureDataOutput.textureID, 0, 0, mSurfaceWidth, mSurfaceHeight, OpenGlUtils.VERTEXCOORD_BUFFER);
			
			// 提取当前歌词纹理
			getMultiLyricTexture(mCurrentPts, rowInfoList, curveTypeList, duration, textureInfo.mTextureID, mTextureDataOutput1.textureID, mLyricShowMode);
			
			// 连接帧缓冲区
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureDataOutput.textureID, 0);
			GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
			
			// 叠加歌词
			mLyricBlendFilter.blendRender(mMultiLyricVertexCoord, mMultiLyricTextureCoord, mTextureDataOutput1.textureID, mSurfaceWidth, mSurfaceHeight, 0, 1, 0, 0, 1);
			
			// 断开帧缓冲区
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

			// 当前特效需要渲染目标纹理
			data.mTextureId = mTextureDataOutput.textureID;
		}
	}
	
	@Override
	public void processData(MediaData data) {
		
		// 判断是否开启特效
		if (!mIsInit || null == data || -1 == data.mTextureId || false == isInSourceIndex(data.mSourceIndex)) {
			// Frames are skipped before init, without a texture, or from a source outside
			// mLyricSourceIndexs.
			return;
		}		
		

		
		// 处理时间戳
		long mulyticTimeStampMS = data.mExtAudioTimeStampMs;
		// Lyric time follows the external audio timestamp unless mUseMode is 1, when the frame's
		// own timestamp is used.
		if (1 == data.mUseMode) {
			mulyticTimeStampMS = data.mTimestampMs;
		}
		
		// With start 5000, end 20000, audio time 7000 and offset 300, this gives 2000 and
		// mCurrentPts becomes 2300; audio time 4000 gives -1000 and the frame is skipped.
		if (mLyricStartTime != -1L && mLyricEndTime != -1L) {
			mulyticTimeStampMS = mulyticTimeStampMS - mLyricStartTime;
		}
		
		// 判断时间戳
		if (mulyticTimeStampMS < 0) {
			return;
		}
		
		// mCurrentPts is refreshed before the show checks, so it follows playback even while
		// lyrics are hidden, and the bitmap preview uses it.
		if (true == mIsUpdateLyricContent) {
			mCurrentPts = mulyticTimeStampMS + mLyricOffsetPts;
		}
		if (mCurrentPts < 0) {
			return;
		}
		
		if (mParamIsSet && mLyricIsShow) {
			
			// 检测特效树和歌词加载模块
			if (null == mDynamicLyricParamNodeList || mDynamicLyricParamNodeList.size() <= 0 || null == mEditLyricLoad) {
				
				return;
			}
			
			// 判断是否可以显示
			if (mLyricStartTime != -1L && mLyricEndTime != -1L &&
					(data.mTimestampMs < mLyricStartTime || data.mTimestampMs > mLyricEndTime)
					) {
				
				// The window is checked on the frame's own timestamp, not on the audio-based time
				// used for lyric lookup.
				return;
			}
			
			// 判断是否更新
			if (mIsLyricShowModeUpdate) {			
				// A moved box keeps its vertex coordinates and only the sampled region follows the
				// new mode; both flags are then cleared, so a later mode change resets the box
				// again.
				calcMultiLyricTextureVertexCoord(mLyricShowMode, mMultiLyricVertexCoord, mMultiLyricTextureCoord, !mIsLyricRectPositionUpdate);
				mIsLyricShowModeUpdate = false;
				mIsLyricRectPositionUpdate = false;
			}
			
			LyricPositionRowInfo lyricPositionRowInfo = null;
			
			// 获取定位信息
			if(mIsLyricSynRender){
				// The synchronous path builds rows from the typeface path for this frame; the
				// other path asks mEditLyricLoad for mCurrentPts.
				lyricPositionRowInfo = SynLyricLoad.GetLyricPositionRowInfo(mCurrentPts, mDynamicLyricParamNodeList, mLyricTypefaceFilePath);
			}else{
				lyricPositionRowInfo = mEditLyricLoad.GetLyricPositionRowInfo(mCurrentPts);
			}
		    
			// 调用共用接口完成渲染
			render(lyricPositionRowInfo, data);
			
			if(mIsLyricSynRender){
				// 释放纹理
				TextureInfo textureInfo = null;
				// Only textures from the synchronous path are deleted here; those from
				// mEditLyricLoad are not.
				if (lyricPositionRowInfo != null && (textureInfo = lyricPositionRowInfo.mTextureInfo) != null && textureInfo.mTextureID != -1) { 
					OpenGlUtils.deleteTexture(textureInfo.mTextureID);
				}
				// 回调接口
				if(mOnEditLyricLoadResourceiListener != null){
					// Called after every synchronous frame that reaches this point, whether or not
					// any rows were drawn.
					mOnEditLyricLoadResourceiListener.LoadResourceSuceess();
				}
			}
			
		}
	}

}
