package net.lorrovan.bukradio.station;

class NextSongTask implements Runnable {

    final Station station;

    NextSongTask( final Station station ){
        this.station = station;
    }

    @Override
    public void run(){
        station.songPlayer.destroy();
        station.songPlayer = null;
        station.playRandomSong( false );
    }

}
