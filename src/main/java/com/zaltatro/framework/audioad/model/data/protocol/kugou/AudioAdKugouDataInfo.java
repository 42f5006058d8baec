package com.zaltatro.framework.audioad.model.data.protocol.kugou;

import java.util.List;

/**
 * The ad server's answer to an audio-ad request (read with Gson): a return code, the request id,
 * where the ad plays, and the ads, each with its inline creative (audio, icon) and its companion
 * pictures for the other surfaces (play page, lock screen, play bar, notification).
 */
public class AudioAdKugouDataInfo {
    private int retCode;
    private String id;
    private int position;
    private List<AdBean> ad;

    public int getRetCode() {
        return retCode;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public List<AdBean> getAd() {
        return ad;
    }

    public static class AdBean {
        private int id;
        private boolean showAdMark;
        private InLineBean inLine;
        private CompanionAdsBean companionAds;

        public int getId() {
            return id;
        }

        public boolean isShowAdMark() {
            return showAdMark;
        }

        public InLineBean getInLine() {
            return inLine;
        }

        public CompanionAdsBean getCompanionAds() {
            return companionAds;
        }

        public static class InLineBean {
            private String adTitle;
            private String advertiser;
            private List<CreativesBean> creatives;

            public String getAdTitle() {
                return adTitle;
            }

            public String getAdvertiser() {
                return advertiser;
            }

            public List<CreativesBean> getCreatives() {
                return creatives;
            }

            public static class CreativesBean {
                /** Seconds. */
                private long duration;
                private long skipoffset;
                private List<String> thirdPartyTracking;
                private List<IconsBean> icons;
                private List<MediaFilesBean> mediaFiles;

                public long getDuration() {
                    return duration;
                }

                public long getSkipoffset() {
                    return skipoffset;
                }

                public List<String> getThirdPartyTracking() {
                    return thirdPartyTracking;
                }

                public List<IconsBean> getIcons() {
                    return icons;
                }

                public List<MediaFilesBean> getMediaFiles() {
                    return mediaFiles;
                }

                public static class IconsBean {
                    private String altText;
                    private String staticResource;
                    /** Seconds. */
                    private long duration;
                    private ClicksBeanX clicks;
                    private List<String> trackingEvents;
                    private List<String> thirdPartyTracking;

                    public String getAltText() {
                        return altText;
                    }

                    public String getStaticResource() {
                        return staticResource;
                    }

                    public long getDuration() {
                        return duration;
                    }

                    public ClicksBeanX getClicks() {
                        return clicks;
                    }

                    public List<String> getTrackingEvents() {
                        return trackingEvents;
                    }

                    public List<String> getThirdPartyTracking() {
                        return thirdPartyTracking;
                    }

                    /** Where a click on the icon leads, and the url that counts the click. */
                    public static class ClicksBeanX {
                        private String clickThrough;
                        private String clickTracking;
                        private String deepLink;

                        public String getClickThrough() {
                            return clickThrough;
                        }

                        public String getClickTracking() {
                            return clickTracking;
                        }

                        public String getDeepLink() {
                            return deepLink;
                        }
                    }
                }

                public static class MediaFilesBean {
                    private String staticResource;
                    private int resourceType;

                    public String getStaticResource() {
                        return staticResource;
                    }

                    public int getResourceType() {
                        return resourceType;
                    }
                }
            }
        }

        public static class CompanionAdsBean {
            private List<CompanionBean> companion;

            public List<CompanionBean> getCompanion() {
                return companion;
            }

            public static class CompanionBean {
                private String adSlotID;
                private String skipText;
                private String staticResource;
                private ClicksBean clicks;
                private List<String> trackingEvents;
                private List<String> thirdPartyTracking;

                public String getAdSlotID() {
                    return adSlotID;
                }

                public String getSkipText() {
                    return skipText;
                }

                public String getStaticResource() {
                    return staticResource;
                }

                public ClicksBean getClicks() {
                    return clicks;
                }

                public List<String> getTrackingEvents() {
                    return trackingEvents;
                }

                public List<String> getThirdPartyTracking() {
                    return thirdPartyTracking;
                }

                /** Where a click on the companion leads, and the url that counts the click. */
                public static class ClicksBean {
                    private String clickThrough;
                    private String clickTracking;
                    private String deepLink;

                    public String getClickThrough() {
                        return clickThrough;
                    }

                    public String getClickTracking() {
                        return clickTracking;
                    }

                    public String getDeepLink() {
                        return deepLink;
                    }
                }
            }
        }
    }
}
