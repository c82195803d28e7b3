package cn.valririo.www.otto;

/**
 * Progress of the first data sync, 0 to 100; -1 means it failed.
 */
public class ProgressEvent {
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
