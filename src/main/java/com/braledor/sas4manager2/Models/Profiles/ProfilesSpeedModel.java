/*
 * Gson fills id, name, downrate, uprate and bandwidth_multiplier from each "data" element. The
 * remaining three fields are transient, so Gson neither reads nor writes them, and they start at 0
 * until a caller sets them. Because downrate and uprate have setters, the values read back may no
 * longer be the ones the reply sent.
 */
package com.braledor.sas4manager2.Models.Profiles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The base profiles' speeds, for the bandwidth controller. */
public class ProfilesSpeedModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /**
     * A profile's speeds in kbit/s (at 100% as loaded, then as the slider scales them) and the percentage it runs at;
     * the per-percent rates and the slider's limit are the screen's own.
     */
    public static class Datum {
        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;
        @SerializedName("downrate")
        private Long downrate;
        @SerializedName("uprate")
        private Long uprate;
        /**
         * bandwidth_multiplier is a boxed Long like the two rates, and any of the three is null if
         * the reply omits it.
         */
        @SerializedName("bandwidth_multiplier")
        private Long bandwidthMultiplier;
        /**
         * These are transient so Gson skips them. As doubles they can hold a fraction, such as
         * 10.24 for a rate of 1024 split over 100 percent.
         */
        private transient double multiplayer_down, multiplayer_up;
        /**
         * progressLimit is a transient int that stays 0 until setProgressLimit is called.
         */
        private transient int progressLimit;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Long getDownrate() {
            return downrate;
        }

        public void setDownrate(Long downrate) {
            this.downrate = downrate;
        }

        public Long getUprate() {
            return uprate;
        }

        public void setUprate(Long uprate) {
            this.uprate = uprate;
        }

        public Long getBandwidthMultiplier() {
            return bandwidthMultiplier;
        }

        public void setBandwidthMultiplier(Long bandwidthMultiplier) {
            this.bandwidthMultiplier = bandwidthMultiplier;
        }

        public double getMultiplayer_down() {
            return multiplayer_down;
        }

        public void setMultiplayer_down(double multiplayer_down) {
            this.multiplayer_down = multiplayer_down;
        }

        public double getMultiplayer_up() {
            return multiplayer_up;
        }

        public void setMultiplayer_up(double multiplayer_up) {
            this.multiplayer_up = multiplayer_up;
        }

        public int getProgressLimit() {
            return progressLimit;
        }

        public void setProgressLimit(int progressLimit) {
            this.progressLimit = progressLimit;
        }
    }
}
