/*
 * Builds a crop description for an image from a crop type code, the crop aspect cropX:cropY and
 * the image size imgX×imgY. Types 1 and 2 compare aspect ratios to decide whether cropping is
 * needed and fix the output size at 720×720. Type 3 always crops, to twice the image size. Type 0
 * or any other code leaves cropping off with size 0×0, and the result is returned in a
 * CropParameterBean.
 */
package me.iwf.photopicker.utils;

public class ATCropParameterUtil {

    public static final int NONE = 0;//不剪切
    public static final int X = 1;//上下超出剪辑
    public static final int XY = 3;//全面剪辑
    public static final int Y = 2;//左右超出剪辑

    /**
     * Parses the type with Integer.parseInt, so non-numeric text throws NumberFormatException.
     */
    public static CropParameterBean initCropParameter(String cropType, int cropX, int cropY, int imgX, int imgY) {
        return initCropParameter(Integer.parseInt(cropType), cropX, cropY, imgX, imgY);
    }

    public static CropParameterBean initCropParameter(int cropType, int cropX, int cropY, int imgX, int imgY) {
        CropParameterBean cropParameterBean = new CropParameterBean();

        boolean isNeedCrop = false;
        int width = 0;
        int height = 0;

        switch (cropType) {
            case NONE:
                break;
            case X://上下超出剪辑
                // Crops when the image is narrower than the crop aspect; for example, image
                // 1000×2000 against 1:1 gives 0.5 < 1.0.
                if (((float) imgX / imgY) < ((float) cropX / cropY)) {
                    isNeedCrop = true;
                }
                width = 720;
                height = 720;
                break;
            case Y://左右超出剪辑
                // Mirrors type 1 using height over width: image 2000×1000 against 1:1 gives 0.5 <
                // 1.0 and crops.
                if (((float) imgY / imgX) < ((float) cropY / cropX)) {
                    isNeedCrop = true;
                }
                width = 720;
                height = 720;
                break;
            case XY:
                isNeedCrop = true;
                width = 2 * imgX;
                height = 2 * imgY;
                break;
        }

        // The bean's imgX and imgY receive the computed output size, not the input image size.
        cropParameterBean.setNeedCrop(isNeedCrop);
        cropParameterBean.setCropX(cropX);
        cropParameterBean.setCropY(cropY);
        cropParameterBean.setImgX(width);
        cropParameterBean.setImgY(height);
        return cropParameterBean;
    }

    /**
     * Plain holder for the values initCropParameter computes; its imgX and imgY hold the output
     * size.
     */
    public static class CropParameterBean {
        private int cropType;
        private int cropX;
        private int cropY;
        private int imgX;
        private int imgY;
        private boolean isNeedCrop;

        public int getCropType() {
            return cropType;
        }

        public void setCropType(int cropTypeForATC) {
            this.cropType = cropTypeForATC;
        }


        public int getCropX() {
            return cropX;
        }

        public void setCropX(int cropX) {
            this.cropX = cropX;
        }

        public int getCropY() {
            return cropY;
        }

        public void setCropY(int cropY) {
            this.cropY = cropY;
        }

        public boolean isNeedCrop() {
            return isNeedCrop;
        }

        public void setNeedCrop(boolean needCrop) {
            isNeedCrop = needCrop;
        }

        public int getImgX() {
            return imgX;
        }

        public void setImgX(int imgX) {
            this.imgX = imgX;
        }

        public int getImgY() {
            return imgY;
        }

        public void setImgY(int imgY) {
            this.imgY = imgY;
        }
    }
}
