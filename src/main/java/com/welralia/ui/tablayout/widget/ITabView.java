package com.welralia.ui.tablayout.widget;

/** The parts of a VerticalTabLayout tab. */
public interface ITabView {

    /** A tab's badge; no tab of this app has one (its adapter answers null). */
    final class TabBadge {
        private TabBadge() {
        }
    }

    /** A tab's icon; no tab of this app has one (its adapter answers null). */
    final class TabIcon {
        private TabIcon() {
        }
    }

    /** A tab's title: text, colours when selected and not, and size in sp. */
    final class TabTitle {
        private final String mContent;
        private final int mColorSelected;
        private final int mColorNormal;
        private final int mTextSize;

        private TabTitle(Builder builder) {
            mContent = builder.mContent;
            mColorSelected = builder.mColorSelected;
            mColorNormal = builder.mColorNormal;
            mTextSize = builder.mTextSize;
        }

        public String getContent() {
            return mContent;
        }

        public int getColorSelected() {
            return mColorSelected;
        }

        public int getColorNormal() {
            return mColorNormal;
        }

        public int getTextSize() {
            return mTextSize;
        }

        public static class Builder {
            private String mContent = "";
            private int mColorSelected = 0xFFF65D29;
            private int mColorNormal = 0xFF858685;
            private int mTextSize = 14;

            public Builder setContent(String content) {
                mContent = content;
                return this;
            }

            public Builder setTextColor(int colorSelected, int colorNormal) {
                mColorSelected = colorSelected;
                mColorNormal = colorNormal;
                return this;
            }

            public Builder setTextSize(int sp) {
                mTextSize = sp;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }
}
