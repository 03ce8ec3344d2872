/*
 * A mutable holder for one job id, read by JobText.getJobNameByRef.
 */
package jp.brivibex.game.cd.text;

public final class JobRef {
    public int jobId;

    public JobRef(int jobId) {
        this.jobId = jobId;
    }

    public final void setJobId(int jobId) {
        this.jobId = jobId;
    }
}
