/*
 * Saves a picture from Fresco's disk cache into an album folder on external storage and loads a
 * trade bill into a ContractDetailView. The constructor takes only the view, so attach must run
 * next: it supplies the context every other method uses and the TradeServiceImpl used by
 * loadDetail. saveImage copies the cached file on a worker thread and reports back through
 * MessageHandler with codes 102 and 103. copyToAlbum records each copy in the media store, and
 * loadDetail requires login and maps the bill onto a PromotionInfo.
 */
package com.lanlatra.galaxy.discount.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discount.base.LoginRedirector;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.model.PromotionInfo;
import com.lanlatra.galaxy.discount.pay.TradeServiceImpl;
import com.lanlatra.galaxy.discount.view.ContractDetailView;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagePresenter extends LoginRedirector {


  private TradeServiceImpl repository;
  private Context context;
  private ContractDetailView view;
  private MessageHandler handler;

  private String draft = "";
  private File savedFile = null;


  /**
   * Static, so the last path and name are shared by all instances and overwritten by each copy.
   */
  private static String lastSavedPath = "";
  private static String lastSavedName = "";
  /**
   * Built once when the class loads: the external storage root plus /lanlatra/, ending in a slash
   * so a file name can be appended directly.
   */
  private static final String albumDir = Environment.getExternalStorageDirectory() + "/lanlatra/";
  private String pendingUrl;

  public ImagePresenter(ContractDetailView view) {
    this.view = view;
    // The no-argument Handler constructor binds to the calling thread's Looper, so the presenter
    // must be built on a thread that has one.
    this.handler = new MessageHandler();
  }

  public void attach(Context context) {
    this.context = context;
    repository = new TradeServiceImpl(context);
    checkNetwork();
  }

  public void checkNetwork() {
    if (ConnectivityUtils.isNetworkAvailable(context)) view.showLoading();
    else view.showNoNet();
  }

  /**
   * 102 hides the no-network view as a save starts, and 103 hides loading and toasts the result
   * text carried in msg.obj; other codes do nothing.
   */
  class MessageHandler extends Handler {
    public MessageHandler() {
      super();
    }

    public MessageHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 102: {
          view.hideNoNet();
          break;
        }
        case 103: {
          view.hideLoading();
          ToastUtil.showToast(context, "" + (String) msg.obj);
          break;
        }
      }
    }
  }

  public void saveImage(String url){
    // The URL serves as the Fresco cache key, so only an image already in the main file cache can
    // be saved; a missing entry toasts failure at once and starts no thread.
    FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(url));
    if (resource == null) {
      ToastUtil.showToast(context, "图片保存失败！");
      return;
    }
    savedFile = resource.getFile().getAbsoluteFile();

    // The copy runs on a worker thread; messages 102 and 103 are handled on the handler's thread
    // as they arrive.
    new Thread(new Runnable() {
      @Override
      public void run() {
        String content;
        try {
          Message msg = handler.obtainMessage();
          msg.what = 102;
          handler.sendMessage(msg);
          // The copy is named by the current time in milliseconds plus .png; an IOException
          // switches the result text to failure, and message 103 is sent either way.
          copyToAlbum(savedFile, System.currentTimeMillis() + ".png");
          content = "图片保存成功！";
        } catch (IOException e) {
          e.printStackTrace();
          content = "图片保存失败！";
        }
        Message msg = handler.obtainMessage();
        msg.obj = content;
        msg.what = 103;
        handler.sendMessage(msg);
      }
    }).start();
  }

  /**
   * Any IOException from opening or copying propagates, so the media-store record is then not
   * written.
   */
  public void copyToAlbum(File src, String name) throws IOException {
    //在SD卡上创建文件夹
    File dest = new File(albumDir);
    // mkdir creates only the last directory level, so the external storage root must already
    // exist.
    if (!dest.exists()) dest.mkdir();
    String image_path = albumDir + name;
    File file = new File(image_path);
    lastSavedPath = file.getAbsolutePath();
    lastSavedName = name;
    // The nested finally blocks close the output before the input and still close both if the copy
    // throws.
    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src));
    try {
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
      try {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = bis.read(buffer)) != -1) bos.write(buffer, 0, length);
        bos.flush();
      } finally {
        bos.close();
      }
    } finally {
      bis.close();
    }
    //保存图片后写入媒体库
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, lastSavedName);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    values.put(MediaStore.Images.Media.DESCRIPTION, "lanlatra");
    values.put(MediaStore.Images.Media.DATA, lastSavedPath);
    LogUtil.error("yi", "saveFilePath " + lastSavedPath + ", saveFileName " + lastSavedName);
    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }

  /**
   * Without login, the no-network view is shown and no request is made.
   */
  public void loadDetail(String orderId) {
    if (checkLogin(context)) {
      view.showLoading();
      repository.queryTradeBill(orderId, new Callbacks.Callback<TradeServiceImpl.TradeBill>() {
        @Override public void onFinish() {
          view.hideNoNet();
        }

        @Override public void onError(int errorCode, String errorMessage) {
          view.hideLoading();
          // An error code that redirectToLogin handles skips the empty view.
          if (!redirectToLogin(context, errorCode)) view.showEmptyView();
        }

        @Override public void onSuccess(TradeServiceImpl.TradeBill result) {
          view.hideLoading();
          if (result != null) {
            PromotionInfo p = new PromotionInfo();
            // Bill id, time, type and number map onto createTime, updateTime, status and remark,
            // and tags and images start as new empty lists.
            p.createTime = result.billId;
            p.updateTime = result.billTime;
            p.status = result.billType;
            p.remark = result.billNo;
            p.tags = new ArrayList<>();
            p.images = new ArrayList<>();

            // Null or empty details trigger hidePicViews, but the detail is still shown, with an
            // empty list.
            if (result.details == null || result.details.isEmpty()) view.hidePicViews();
            else {
              p.tags.clear();
              p.tags.addAll(result.details);
            }
            if (result.attachments == null || result.attachments.isEmpty()) view.hideDescPicViews();
            else {
              p.images.clear();
              p.images.addAll(result.attachments);
            }
            view.showContract(p);
          } else view.showEmptyView();
        }
      });
    } else view.showNoNet();
  }


}
