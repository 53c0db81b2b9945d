package net.lorrovan.bukradio.station;

class NextSongTask implements Runnable {

    final Station station;

    NextSongTask( final Station station ){
        this.station = station;
    }

    @Override
    public void run(){
        // A disabled station keeps its song player and starts nothing until it is enabled again.
        if( !station.isEnabled() ){
            return;
        }
        station.songPlayer.destroy();
        station.songPlayer = null;
        station.playRandomSong( false );
    }

}
