/* Stand-in for the native library GBFIR2, which can't be had here. It holds one finger image record for the
 * process in its written form, big-endian: record length 4, formatVersion 2, alignment 1, ResolutionUnit 1;
 * per finger its length 4, the out-parameters of GBFIR2_GetFingerRecordHeaderFields from reserve1 to imageLen
 * (widths in FINGER), the image and its blocks: kind 1, data length 2, data (an add call's values in the
 * widths its fields() call gives, or bytes). Annotations (8), segments (7) and points (9) are blocks after
 * their parent (3, 6, 7). fi is a fingerIndex. Calls return 0, or -1. */
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef uint8_t u8;
typedef uint16_t u16;
typedef uint32_t u32;

#define FINGER "4111212211112222111224" /* a finger's length and header fields, 37 bytes */
#define HEAD 37
#define TOP 1 /* for find() */

static u8 *R; /* the record, with 9 spare bytes for a short block at its end */
static u32 L; /* its length */

static u32 get(u8 *q, int w) { u32 v = 0; while (w--) v = v << 8 | *q++; return v; }
static void put(u8 *q, int w, u32 v) { while (w--) q[w] = v, v >>= 8; }

/* with wr, writes the values that follow at q, in the widths of w; else reads them into the pointers */
static int fields(u8 *q, char *w, int wr, ...) {
    va_list a;
    va_start(a, wr);
    for (int n; *w; q += n) {
        void *p = wr ? 0 : va_arg(a, void *);
        n = *w++ - '0';
        if (wr) put(q, n, va_arg(a, u32));
        else if (n == 1) *(u8 *)p = *q;
        else if (n == 2) *(u16 *)p = get(q, 2);
        else *(u32 *)p = get(q, 4);
    }
    va_end(a);
    return 0;
}

/* the offset of finger i (the last with -1), or 0 */
static u32 finger(long i) {
    u32 o = 8, f = 0;
    for (long n = 0; R && o < L; o += get(R + o, 4), n++) if ((f = o, n == i)) return o;
    return i < 0 ? f : 0;
}

/* the offset of block n (the last with -1) of kind k on finger fi, or 0, counting them into *c: of all with
 * b = TOP, else of those after block b, up to the next of its kind */
static u32 find(long fi, u32 b, int k, long n, u32 *c) {
    u32 f = finger(fi), o, s = 0, m = 0;
    if (!f || !b) return 0;
    for (o = b > TOP ? b + 3 + get(R + b + 1, 2) : f + HEAD + get(R + f + 33, 4);
        o < f + get(R + f, 4) && (b == TOP || R[o] != R[b]); o += 3 + get(R + o + 1, 2))
        if (R[o] == k && (s = o, m++ == n)) return o;
    if (c) *c = m;
    return n < 0 ? s : 0;
}

/* whether fingers from 8 to e, and the blocks of each, fill B exactly */
static int whole(u8 *B, u32 e) {
    for (u32 o = 8, n, b; o < e; o += n) {
        if (e - o < HEAD || (n = get(B + o, 4)) > e - o || n < HEAD || get(B + o + 33, 4) > n - HEAD) return 0;
        for (b = o + HEAD + get(B + o + 33, 4); b < o + n; b += 3 + get(B + b + 1, 2))
            if (o + n - b < 3 || 3 + get(B + b + 1, 2) > o + n - b) return 0;
    }
    return 1;
}

/* appends n bytes at d to the record, and to finger f unless 0 */
static int grow(u32 f, void *d, u32 n) {
    u8 *r = realloc(R, L + n + 9);
    if (!r) return -1;
    R = r;
    memcpy(R + L, d, n);
    put(R, 4, L += n);
    if (f) put(R + f, 4, get(R + f, 4) + n);
    return 0;
}

/* appends a block of kind k with n bytes at d to the last finger, if it has a block of kind p or p is 0 */
static int add(int k, int p, void *d, u32 n) {
    u8 t[3] = {k, n >> 8, n};
    u32 f = finger(-1);
    return !f || (p && !find(-1, TOP, p, -1, 0)) || grow(f, t, 3) ? -1 : grow(f, d, n);
}

void GBFIR2_FreeFIR(void) { free(R); R = 0; L = 0; }

int GBFIR2_CreateFIR(u32 formatVersion) {
    GBFIR2_FreeFIR();
    return (R = calloc(1, 8)) ? fields(R, "42", 1, L = 8, formatVersion) : -1;
}

int GBFIR2_AddImageToFIR(u8 *image, u32 imageLen, u16 horizontalResolution, u8 verticalResolution,
    u16 imageWidth, u8 horizontalScale, u8 verticalScale, u8 impressionType, u16 imageHeight, u8 compressionType,
    u16 pixelDepth, u16 imageQuality, u8 fingerPosition, u8 fingerNumber, u8 reserve1, u16 reserve2,
    u16 reserve3, u16 reserve4, u16 reserve5, u8 reserve6, u8 reserve7, u32 reserve8, u16 imageStatus,
    u16 reserve9) {
    u8 h[HEAD];
    u32 f = L;
    fields(h, FINGER, 1, HEAD, reserve1, fingerNumber << 4 | (fingerPosition & 15), reserve2,
        horizontalResolution, verticalResolution, imageWidth, imageHeight, horizontalScale, verticalScale,
        impressionType, compressionType, imageQuality, reserve3, reserve4, reserve5, reserve6, reserve7,
        pixelDepth, imageStatus, reserve9, imageLen);
    return !R || grow(0, h, HEAD) ? -1 : grow(f, image, imageLen);
}

int GBFIR2_AddQualityBlockData(u8 qualityScore, u16 algorithmVendorID, u16 algorithmProductID) {
    u8 d[5];
    fields(d, "122", 1, qualityScore, algorithmVendorID, algorithmProductID);
    return add(1, 0, d, 5);
}

int GBFIR2_AddCertificationBlockData(u16 certificateAuthorityID, u8 certificateVersion) {
    u8 d[3];
    fields(d, "21", 1, certificateAuthorityID, certificateVersion);
    return add(2, 0, d, 3);
}

int GBFIR2_CreateAnnotationExtendedDataBlock(void) { return add(3, 0, "", 0); }

int GBFIR2_AddAnnotation(u8 annotationID, u8 annotationType) {
    u8 d[2] = {annotationID, annotationType};
    return add(8, 3, d, 2);
}

int GBFIR2_AddCommentExtendedDataBlock(u16 MoreData, char *comment) { return add(4, 0, comment, MoreData); }

int GBFIR2_AddVendorSpecificExtendedDataBlock(u16 MoreData, void *vendorData) {
    return add(5, 0, vendorData, MoreData);
}

int GBFIR2_CreateSegmentationExtendedDataBlock(u16 extendedDataBlockType, u16 segmentLen, u8 horizontalScale,
    u16 reserve1, u16 reserve2) {
    u8 d[9];
    fields(d, "22122", 1, extendedDataBlockType, segmentLen, horizontalScale, reserve1, reserve2);
    return add(6, 0, d, 9);
}

int GBFIR2_AddSegmentPosition(u8 blockID, u8 segmentID, u8 orientation) {
    u8 d[3] = {blockID, segmentID, orientation};
    return add(7, 6, d, 3);
}

int GBFIR2_AddCoordinate(u16 x, u16 y) {
    u8 d[4];
    fields(d, "22", 1, x, y);
    return add(9, 7, d, 4);
}

int GBFIR2_GetFIRLen(u32 *fingersLen) { return R ? fields(R, "4", 0, fingersLen) : -1; }

int GBFIR2_WriteFIRToBuffer(u8 *buffer) { return R ? (memcpy(buffer, R, L), 0) : -1; }

/* keeps its own copy, whatever allocation says */
int GBFIR2_ReadFIRFromBuffer(u8 *Buffer, u32 fingersLen, u32 allocation) {
    u8 *r = fingersLen < 8 || get(Buffer, 4) != fingersLen || !whole(Buffer, fingersLen) ? 0
        : calloc(1, fingersLen + 9);
    if (!r) return -1;
    free(R);
    R = memcpy(r, Buffer, L = fingersLen);
    return 0;
}

int GBFIR2_GetFIRHeaderFields(u32 *fingersLen, u16 *formatVersion, u8 *alignment, u8 *ResolutionUnit) {
    return R ? fields(R, "4211", 0, fingersLen, formatVersion, alignment, ResolutionUnit) : -1;
}

int GBFIR2_GetFingerRecordHeaderFields(u32 fi, u32 *fingersLen, u16 *formatVersion, u8 *alignment,
    u8 *ResolutionUnit, u8 *reserve1, u8 *fingerNumberAndPosition, u8 *reserve2, u16 *horizontalResolution,
    u8 *verticalResolution, u16 *imageWidth, u16 *imageHeight, u8 *horizontalScale, u8 *verticalScale,
    u8 *impressionType, u8 *compressionType, u16 *imageQuality, u16 *reserve3, u16 *reserve4, u16 *reserve5,
    u8 *width, u8 *height, u8 *bpp, u16 *reserveA, u16 *reserveB, u32 *imageLen) {
    u32 f = finger(fi);
    return !f ? -1 : fields(R + 4, "211", 0, formatVersion, alignment, ResolutionUnit)
        + fields(R + f, FINGER, 0, fingersLen, reserve1, fingerNumberAndPosition, reserve2, horizontalResolution,
            verticalResolution, imageWidth, imageHeight, horizontalScale, verticalScale, impressionType,
            compressionType, imageQuality, reserve3, reserve4, reserve5, width, height, bpp, reserveA, reserveB,
            imageLen);
}

int GBFIR2_GetFingerImageSize(u32 fi, u32 *imageLen) {
    u32 f = finger(fi);
    return f ? fields(R + f + 33, "4", 0, imageLen) : -1;
}

int GBFIR2_GetFingerImage(u32 fi, u8 *Buffer, u32 *fingersLen, u32 *allocation) {
    int rc = GBFIR2_GetFingerImageSize(fi, fingersLen);
    if (!rc) memcpy(Buffer, R + finger(fi) + HEAD, *allocation = *fingersLen);
    return rc;
}

int GBFIR2_GetFingerQualityBlock(u32 fi, u32 qualityBlockIndex, u8 *qualityScore, u16 *algorithmVendorID,
    u16 *algorithmProductID) {
    u32 b = find(fi, TOP, 1, qualityBlockIndex, 0);
    return !b ? -1 : fields(R + b + 3, "122", 0, qualityScore, algorithmVendorID, algorithmProductID);
}

int GBFIR2_GetFingerCertificationBlock(u32 fi, u32 certBlockIndex, u16 *certificateAuthorityID,
    u8 *certificateVersion) {
    u32 b = find(fi, TOP, 2, certBlockIndex, 0);
    return !b ? -1 : fields(R + b + 3, "21", 0, certificateAuthorityID, certificateVersion);
}

int GBFIR2_GetNumberOfAnnotations(u32 fi, u8 extendedDataBlockIndex, u8 *numberOfAnnotations) {
    u32 c, b = find(fi, TOP, 3, extendedDataBlockIndex, 0);
    return b ? find(fi, b, 8, -1, &c), *numberOfAnnotations = c, 0 : -1;
}

int GBFIR2_GetAnnotation(u32 fi, u8 extendedDataBlockIndex, u8 annotationIndex, u8 *annotationID,
    u8 *annotationType) {
    u32 a = find(fi, find(fi, TOP, 3, extendedDataBlockIndex, 0), 8, annotationIndex, 0);
    return a ? fields(R + a + 3, "11", 0, annotationID, annotationType) : -1;
}

/* block counts; data sizes and data of comment and vendor-specific blocks */
#define COUNT(name, k, T) int GBFIR2_GetNumberOf##name(u32 fi, T *n) { \
    u32 c; \
    return finger(fi) ? find(fi, TOP, k, -1, &c), *n = c, 0 : -1; \
}
COUNT(CertificationBlocks, 2, u32)
COUNT(AnnotationsExtendedDataBlocks, 3, u8)
COUNT(CommentExtendedDataBlocks, 4, u8)
COUNT(VendorSpecificExtendedDataBlock, 5, u8)
COUNT(SegmentExtendedDataBlocks, 6, u8)
#define DATA(name, k) \
    int GBFIR2_GetSizeOf##name(u32 fi, u8 i, u32 *size) { \
        u32 b = find(fi, TOP, k, i, 0); \
        return b ? *size = get(R + b + 1, 2), 0 : -1; \
    } \
    int GBFIR2_Get##name(u32 fi, u8 i, u8 *d) { \
        u32 b = find(fi, TOP, k, i, 0); \
        return b ? memcpy(d, R + b + 3, get(R + b + 1, 2)), 0 : -1; \
    }
DATA(CommentExtendedDataBlock, 4)
DATA(VendorSpecificExtendedDataBlock, 5)

int GBFIR2_GetSegmentationDataBlockHeader(u32 fi, u8 segmentIndex, u8 *numberOfSegmentBlocks,
    u16 *extendedDataBlockType, u16 *segmentLen, u8 *horizontalScale, u16 *reserve1, u16 *reserve2) {
    u32 c, b = find(fi, TOP, 6, segmentIndex, 0);
    return !b ? -1 : (find(fi, b, 7, -1, &c), *numberOfSegmentBlocks = c,
        fields(R + b + 3, "22122", 0, extendedDataBlockType, segmentLen, horizontalScale, reserve1, reserve2));
}

int GBFIR2_GetSegmentHeader(u32 fi, u8 segmentIndex, u8 pointIndex, u8 *blockID, u8 *segmentID,
    u8 *orientation, u8 *numberOfPoints) {
    u32 c, s = find(fi, find(fi, TOP, 6, segmentIndex, 0), 7, pointIndex, 0);
    return !s ? -1 : (find(fi, s, 9, -1, &c), *numberOfPoints = c,
        fields(R + s + 3, "111", 0, blockID, segmentID, orientation));
}

int GBFIR2_GetCoordinates(u32 fi, u8 segmentIndex, u8 pointIndex, u8 coordinateIndex, u16 *x, u16 *y) {
    u32 p = find(fi, find(fi, find(fi, TOP, 6, segmentIndex, 0), 7, pointIndex, 0), 9, coordinateIndex, 0);
    return p ? fields(R + p + 3, "22", 0, x, y) : -1;
}
