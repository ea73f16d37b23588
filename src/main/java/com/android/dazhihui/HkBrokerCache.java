/*
 * Maps numeric broker seats to names from a tab-separated book file, and keeps that file current
 * from the server. The singleton first fills the map from the copy in the app's files directory,
 * or from the bundled asset when that copy is missing, and then sends the stored CRC in a book
 * request. A book response with a positive length writes the file, rebuilds the map and notifies
 * the listener, and the new CRC is persisted. A separate request, sent with a key and a version,
 * fills codeGroups and codeRanges. The loading flag keeps getBrokerName from sending duplicate
 * book requests, and the single listener is held weakly.
 */
package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.util.compress.CompressUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class HkBrokerCache implements ResponseListener {
   private Context context;
   private PacketRequest loginRequest;
   private PacketRequest bookRequest;
   private int version;
   private int bookCrc;
   public int[][] codeGroups;
   public int[][] codeRanges;
   private WeakReference<UpdateListener> listener;
   private String loginKey;
   private HashMap<String, String> bookMap;
   private boolean loading = false;
   private boolean bookSaved;
   private static volatile HkBrokerCache instance;

   private HkBrokerCache(Context c) {
      this.context = c;
      // The CRC persisted after the last accepted book response, or the fixed default when none
      // was stored, is the value requestBookFile sends.
      this.bookCrc = this.context.getSharedPreferences("HK_QUEUE", 0).getInt("HK_QUEUE_BOOK_CRC", 290665553);
      // The local load comes before the network request, so names are available while the request
      // is still pending.
      this.loadBookFile(false);
      this.requestBookFile();
   }

   public static HkBrokerCache getInstance() {
      if(instance == null) {
         synchronized(HkBrokerCache.class) {
            if(instance == null) {
               instance = new HkBrokerCache(DzhApplication.getInstance().getApplicationContext());
            }
         }
      }

      return instance;
   }

   /**
    * Returns "" when the seat is unknown or the map is not built yet. When the map is null and no
    * book request is pending, it starts a load and a refresh, but this call still returns "".
    */
   public final String getBrokerName(int seat) {
      String name = "";
      if(this.bookMap != null) {
         name = this.bookMap.get(String.valueOf(seat));
      } else if(!this.loading) {
         this.loadBookFile(false);
         this.requestBookFile();
      }

      if(name == null) {
         name = "";
      }

      return name;
   }

   /**
    * Clears the reference only when the given listener is the one registered; any other registered
    * listener is left in place.
    */
   public final void removeListener(UpdateListener listener) {
      if(this.listener != null && this.listener.get() == listener) {
         this.listener.clear();
      }

   }

   /**
    * Only one listener is kept, and a new one replaces the previous one. The version is reset to 0
    * when the key differs from the last one; otherwise the version from the last login response is
    * sent back.
    */
   public final void requestHkData(String key, UpdateListener listener) {
      if(this.listener == null || this.listener.get() != listener) {
         this.listener = new WeakReference<>(listener);
      }

      if(this.loginKey != key) {
         this.version = 0;
      }

      this.loginKey = key;
      this.loginRequest = new PacketRequest();
      PacketWriter w = new PacketWriter(2999);
      w.writeShort(this.version);
      w.writeString(this.loginKey);
      this.loginRequest.addPacket(w);
      this.loginRequest.setListener(this);
      NetworkManager.getInstance().sendRequest(this.loginRequest);
   }

   /**
    * Sets loading before sending. It is cleared again only by handleResponse, netException or
    * handleTimeout for this same request.
    */
   private void requestBookFile() {
      this.loading = true;
      this.bookRequest = new PacketRequest();
      PacketWriter w = new PacketWriter(3200);
      w.writeInt(this.bookCrc);
      w.writeString("hkbroker.txt");
      this.bookRequest.addPacket(w);
      this.bookRequest.setListener(this);
      NetworkManager.getInstance().sendRequest(this.bookRequest);
   }

   /**
    * Passing true starts a fresh map, so entries from the previous book are dropped; false adds to
    * an existing map. A line needs at least four columns: "12\tA\tName\tB" maps "12" to "Name",
    * while a three-column line is skipped.
    */
   private void loadBookFile(boolean local) {
      if(this.bookMap == null || local) {
         this.bookMap = new HashMap<>();
      }

      String path = this.context.getFilesDir().getPath() + "/hkbroker.txt";
      File bookFile = new File(path);
      if(bookFile.exists() && bookFile.canRead()) {
         FileReader fr = null;
         BufferedReader br = null;
         try {
            fr = new FileReader(bookFile);
            br = new BufferedReader(fr);
            String line;
            while((line = br.readLine()) != null) {
               // tab-separated columns: the first is the key, the third the name
               String[] parts = line.trim().split("(\t)+");
               if(parts.length > 3) {
                  this.bookMap.put(parts[0], parts[2]);
               }
            }
         } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
         } finally {
            if(fr != null) {
               try {
                  fr.close();
               } catch (IOException ignored) {
               }
            }

            if(br != null) {
               try {
                  br.close();
               } catch (IOException e) {
                  com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
               }
            }
         }
         // Returning here keeps the asset from being read on top of a readable local file.
         return;
      }

      // fall back to the copy bundled in the assets
      InputStreamReader inputStreamReader = null;
      BufferedReader br = null;
      try {
         inputStreamReader = new InputStreamReader(this.context.getAssets().open("hkbroker.txt"), "UTF-8");
         br = new BufferedReader(inputStreamReader);
         String line;
         while((line = br.readLine()) != null) {
            String[] parts = line.trim().split("(\t)+");
            if(parts.length > 3) {
               this.bookMap.put(parts[0], parts[2]);
            }
         }
      } catch (Exception ignored) {
      } finally {
         if(inputStreamReader != null) {
            try {
               inputStreamReader.close();
            } catch (IOException e) {
               com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
         }

         if(br != null) {
            try {
               br.close();
            } catch (IOException e) {
               com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
         }
      }

   }

   /**
    * Null data does nothing. bookSaved becomes true only when the write finishes without an
    * exception, which handleResponse then uses to decide whether to persist the new CRC.
    */
   private void saveBookFile(byte[] data) {
      if(data != null) {
         if(this.context.getFilesDir() == null) {
            return;
         }

         String path = this.context.getFilesDir().getPath() + "/hkbroker.txt";
         File bookFile = new File(path);
         if(bookFile.exists()) {
            bookFile.delete();
         }

         try {
            FileOutputStream fos = new FileOutputStream(bookFile);
            try {
               fos.write(data);
            } finally {
               fos.close();
            }
            this.bookSaved = true;
         } catch (FileNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
         } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
         }

         // The map is reloaded and the listener notified even when the write failed.
         this.loadBookFile(true);
         if(this.listener != null && this.listener.get() != null) {
            this.listener.get().onUpdated();
         }
      }

   }

   @Override
   public void handleResponse(RequestHandle request, Response response) {
      // The login body holds an unsigned-short version and two little-endian ints that are
      // skipped. It then holds a count followed by that many arrays for codeGroups, and the same
      // again for codeRanges. A count of zero leaves the field null.
      if(request == this.loginRequest) {
         ResponsePacket.ResponseBody body = ((ResponsePacket)response).body;
         if(body != null && body.data != null && body.data.length > 0) {
            PacketReader r = new PacketReader(body.data);
            this.version = r.readUnsignedShort();
            r.readIntLE();
            r.readIntLE();
            int len = r.readUnsignedShort();
            this.codeGroups = null;
            if(len > 0) {
               this.codeGroups = new int[len][];

               for(int i = 0; i < this.codeGroups.length; ++i) {
                  this.codeGroups[i] = r.readUnsignedShortArray();
               }
            }

            int rangeCount = r.readUnsignedShort();
            this.codeRanges = null;
            if(rangeCount > 0) {
               this.codeRanges = new int[rangeCount][];

               for(int i = 0; i < this.codeRanges.length; ++i) {
                  this.codeRanges[i] = r.readUnsignedShortArray();
               }
            }

            r.close();
            if(this.listener != null && this.listener.get() != null) {
               this.listener.get().onUpdated();
            }
         }
      } else if(request == this.bookRequest) {
         ResponsePacket resp = (ResponsePacket)response;
         ResponsePacket.ResponseBody body1 = resp.body;
         boolean isCompress = resp.compressed;
         if(body1 != null && body1.data != null && body1.data.length > 0) {
            PacketReader r1 = new PacketReader(body1.data);
            int newCrc = r1.readIntLE();
            int len1 = r1.readIntLE();
            // A length of 0 or less carries no file, so bookSaved is true and the new CRC is
            // stored at once. With a positive length, the flag stays true only if saveBookFile
            // wrote the file; for example, len1 = 500 with a failed write keeps the old CRC.
            this.bookSaved = len1 <= 0;
            if(len1 > 0) {
               byte[] data = r1.readRemaining();
               // The response's compressed flag decides whether the payload is decompressed before
               // it is saved.
               if(isCompress) {
                  byte[] out = CompressUtils.decompress(data);
                  this.saveBookFile(out);
               } else {
                  this.saveBookFile(data);
               }
            }

            if(this.bookSaved) {
               this.bookCrc = newCrc;
               Editor editor = this.context.getSharedPreferences("HK_QUEUE", 0).edit();
               editor.putInt("HK_QUEUE_BOOK_CRC", this.bookCrc).commit();
            }

            r1.close();
         }

         // Cleared even when the body is empty, so a later getBrokerName call can request the book
         // again.
         this.loading = false;
      }

   }

   @Override
   public void netException(RequestHandle request, Exception e) {
      // Only the book request affects loading; failures of the login request are ignored.
      if(request == this.bookRequest) {
         this.loading = false;
      }

   }

   @Override
   public void handleTimeout(RequestHandle request) {
      if(request == this.bookRequest) {
         this.loading = false;
      }

   }

   /**
    * Fired after a login response is parsed and after a downloaded book is saved and reloaded.
    */
   public interface UpdateListener {
      void onUpdated();
   }
}
