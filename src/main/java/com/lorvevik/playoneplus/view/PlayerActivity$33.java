/*
 * Retrofit callback for EPG data. A successful response with a body is read as a string and parsed
 * by host.parseEpgData, and the list is passed to host.updateEpgUI on mainHandler. Read or parse
 * errors and network failures only post no-op tasks, so the EPG view keeps what it showed before.
 */
package com.lorvevik.playoneplus.view;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

class PlayerActivity$33 implements Callback<ResponseBody>{
    final PlayerActivity host;

    public PlayerActivity$33(PlayerActivity host){
        this.host=host;
    }

    @Override
    public void onResponse(Call<ResponseBody> call,Response<ResponseBody> response){
        if(response.isSuccessful()&&response.body()!=null)
        { try{ String responseData=response.body().string();
            List epgPrograms=host.parseEpgData(responseData);host.mainHandler.post(() -> invokeUpdateEpgUi(this,epgPrograms));
        } catch(Exception e){
            host.mainHandler.post(PlayerActivity$33::invokeOnResponseNoOp);
        }
        }
    }
    @Override
    public void onFailure(Call<ResponseBody> call,Throwable t){host.mainHandler.post(PlayerActivity$33::invokeOnFailureNoOp);
    }
    private void updateEpgUI(List epgPrograms){
        host.updateEpgUI(epgPrograms);}
    public static void invokeOnResponseNoOp(){}
    public static void invokeUpdateEpgUi(PlayerActivity$33 _this, List list){_this.updateEpgUI(list);
    }
    public static void invokeOnFailureNoOp(){}
}
