/*
 * Gives the app one shared audio player through a synchronized singleton, choosing plain
 * AudioPlayer or AsyncMediaPlayer when the manager is built.
 */
package tv.fun.flashcards.util;

import tv.fun.flashcards.paysdk.sdks.PayHisense;

public class PlayerManager {
    private static PlayerManager instance;
    private AudioPlayer player;
    public static PlayerManager getInstance(){
        synchronized (PlayerManager.class){
            if (instance==null){
                instance=new PlayerManager();
            }
        }
        return instance;
    }
    private PlayerManager(){
        // When the pay SDK check isMe() returns true the base AudioPlayer is used; otherwise
        // AsyncMediaPlayer is used.
        if(PayHisense.isMe()){
            player=new AudioPlayer();
        }else {
            player=new AsyncMediaPlayer();
        }
    }
    public void play(int defAudioRes,int illuId){
        // Raw resources are played without a callback.
        player.playRawResource(defAudioRes,illuId,null);
    }
    public void play(String url,int illuId, AudioPlayer.PlayerCallback callback){
        player.playFile(url,illuId,callback);
    }
    public void pause(){
        player.cancel();
    }
    public void release(){
        player.release();
        // Clearing the instance makes the next getInstance build a new manager and a new player.
        instance=null;
    }
}
