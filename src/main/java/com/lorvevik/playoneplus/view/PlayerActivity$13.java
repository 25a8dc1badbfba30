/*
 * Runs a connectivity check on host.internetCheckExecutor and uses the result to show or hide the
 * internet warning and set lastInternetStatus. It then posts host.checkInternetRunnable again
 * after 60000 ms, as long as internetCheckHandler is non-null.
 */
package com.lorvevik.playoneplus.view;

class PlayerActivity$13 implements Runnable{
    final PlayerActivity host;

    public PlayerActivity$13(PlayerActivity host){
        this.host=host;
    }

    public static void invokeCheckInternetStatus(PlayerActivity$13 task){
        task.checkInternetStatus();
    }

    @Override
    public void run(){
        host.internetCheckExecutor.execute(() -> invokeCheckInternetStatus(this));
    }
    private void checkInternetStatus(){
        boolean internetAvailable=host.hasActiveInternetConnection()&&host.isBackendReachable();
        if(!internetAvailable){
            // The count is reset while offline, so slow results after reconnecting start again
            // from zero.
            host.slowInternetCount=0;
            host.showInternetWarning();
            host.lastInternetStatus=Boolean.FALSE;
        }
        else{ if(host.isInternetSlow()){host.slowInternetCount++;}
            else{
                host.slowInternetCount=0;
            }
            // The warning is hidden only while there are fewer than three slow checks in a row.
            // With slow counts of 1, 2 and 3, the first two hide it and the third leaves the
            // current warning as it is.
            if(host.slowInternetCount<3){
                host.hideInternetWarning();
            }
            host.lastInternetStatus=Boolean.TRUE; }
        if(host.internetCheckHandler!=null){
            host.internetCheckHandler.postDelayed(host.checkInternetRunnable,60000);
        }
    }
}
