// mixed_sample: the app's native library (System.loadLibrary("mixed_sample")), called through
// wrappers.OpenCVWrapper.processImage. From a seed point it finds the region bounded by the
// image's Canny edges and paints it in place with the given colour.
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

using namespace cv;

// Region of `img` (RGBA or RGB, 8 bits) connected to (x, y) and bounded by the Canny edges of its
// grey image, as a CV_8UC1 mask of 255s; empty when the seed is outside the image or on an edge.
static Mat regionAt(const Mat &img, int x, int y, double cannyLow, double cannyHigh) {
    Mat gray, edges;
    cvtColor(img, gray, img.channels() == 4 ? COLOR_RGBA2GRAY : COLOR_RGB2GRAY);
    GaussianBlur(gray, gray, Size(3, 3), 0);
    Canny(gray, edges, cannyLow, cannyHigh);
    // Thickened so that small gaps in a contour do not let the fill leak into the next region.
    dilate(edges, edges, Mat());
    if (edges.at<uchar>(y, x) != 0) return Mat();

    // The edges are the barrier of the fill: floodFill never enters non-zero mask pixels.
    Mat mask(img.rows + 2, img.cols + 2, CV_8UC1, Scalar(0));
    edges.copyTo(mask(Rect(1, 1, img.cols, img.rows)));
    Mat none(img.rows, img.cols, CV_8UC1, Scalar(0));
    floodFill(none, mask, Point(x, y), Scalar(), nullptr, Scalar(), Scalar(),
              4 | FLOODFILL_MASK_ONLY | (128 << 8));
    Mat region = mask(Rect(1, 1, img.cols, img.rows)) == 128;
    // The region takes in the edge band along its border up to the edge line in the band's middle
    // (two pixels: the band is that line thickened by one on each side), so no unpainted seam is left.
    Mat grown;
    dilate(region, grown, Mat(), Point(-1, -1), 2);
    return region | (grown & edges);
}

// Paints `region` of `img`. replace: the pixels become exactly (r, g, b, a), so (0, 0, 0, 0)
// makes the region transparent. Otherwise the colour, shaded by each pixel's brightness against
// the region's mean brightness (light and shadow stay), is laid over the pixels at opacity a.
static void paint(Mat &img, const Mat &region, int r, int g, int b, int a, bool replace) {
    int cn = img.channels();
    if (replace) {
        img.setTo(cn == 4 ? Scalar(r, g, b, a) : Scalar(r, g, b), region);
        return;
    }
    Mat gray;
    cvtColor(img, gray, cn == 4 ? COLOR_RGBA2GRAY : COLOR_RGB2GRAY);
    double mean = std::max(1.0, cv::mean(gray, region)[0]);
    double alpha = a / 255.0;
    const int colour[4] = {r, g, b, a};
    for (int row = 0; row < img.rows; row++) {
        uchar *px = img.ptr<uchar>(row);
        const uchar *in = region.ptr<uchar>(row);
        const uchar *lum = gray.ptr<uchar>(row);
        for (int col = 0; col < img.cols; col++, px += cn) {
            if (!in[col]) continue;
            double shade = lum[col] / mean;
            for (int c = 0; c < cn; c++) {
                double target = c < 3 ? colour[c] * shade : colour[c];
                px[c] = saturate_cast<uchar>(px[c] * (1 - alpha) + target * alpha);
            }
        }
    }
}

// matAddr: the image (an org.opencv.core.Mat's native address), painted in place. maskAddr: the
// callers pass -1; it is not used.
extern "C" JNIEXPORT void JNICALL
Java_com_jalvanor_identikolor_wrappers_OpenCVWrapper_processImage(
        JNIEnv *, jclass, jlong matAddr, jint r, jint g, jint b, jint a, jint x, jint y,
        jint cannyLow, jint cannyHigh, jlong maskAddr, jboolean replace) {
    Mat &img = *(Mat *) matAddr;
    if (img.empty() || img.depth() != CV_8U || (img.channels() != 3 && img.channels() != 4)
        || x < 0 || y < 0 || x >= img.cols || y >= img.rows) {
        return;
    }
    Mat region = regionAt(img, x, y, cannyLow, cannyHigh);
    if (!region.empty()) paint(img, region, r, g, b, a, replace);
}
