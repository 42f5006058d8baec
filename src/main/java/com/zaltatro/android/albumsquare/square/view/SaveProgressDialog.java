/*
 * Progress dialog for a save, showing a round progress bar and a percentage label. It sets a
 * completion message once progress reaches 100. Pressing back also stops the download through
 * AlbumSquareUtil.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.app.minigame.home.tab.msglist.widget.RoundProgressBar;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;

import java.util.Locale;

public class SaveProgressDialog extends BaseFeeDialog {

  private RoundProgressBar progressBar;
  private TextView percentText;
  private TextView successText;


  public SaveProgressDialog(Context context) {
    super(context, R.style.ew);
    initViews();
  }

  private void initViews() {
    progressBar = findViewById(R.id.f0h);
    percentText = findViewById(R.id.f0i);
    successText = findViewById(R.id.f0j);
    // Progress uses a 0 to 100 scale, which matches the percent label and the completion check in
    // updateProgress.
    progressBar.setMax(100);
    percentText.setText("0%");
    progressBar.setProgress(0);
  }

  public void updateProgress(int progress) {
    percentText.setText(String.format(Locale.ENGLISH, "%d%%", progress));
    progressBar.setProgress(progress);

    // Only an exact value of 100 sets the completion text, and nothing here clears it again.
    if (progress == 100) {
      successText.setText("保存成功");
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    AlbumSquareUtil.stopDownload();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dc;
  }
}
