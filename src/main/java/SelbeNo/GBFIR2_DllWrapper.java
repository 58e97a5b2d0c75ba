/*
 * Declares JNA bindings to a native library that builds, serializes, parses and queries a record
 * of finger images and their attached blocks. The write calls and the getters pass no record
 * handle, so the library itself keeps the record between calls. Writers add an image, then
 * quality, certification, annotation, comment, vendor and segmentation blocks, and the record is
 * copied out through the length and buffer pair. Reading works the other way, by loading a buffer
 * and then querying each finger by index through out-parameters.
 */
package SelbeNo;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

public class GBFIR2_DllWrapper {
    /**
     * JNA binds each method to the exported function of the same name, sizing each native argument
     * from its Java type: byte to 8 bits, short to 16 and int to 32. INSTANCE is implicitly public
     * static final, so the library loads when the interface is first initialized, and a library
     * that can't be found fails at that point.
     */
    public interface GBFIR2_Library extends Library {
       

        // Load the DLL. Make sure the name matches the DLL file without ".dll" extension
        GBFIR2_Library INSTANCE = Native.loadLibrary("GBFIR2", GBFIR2_Library.class);

        // Function declarations
        int GBFIR2_CreateFIR(int formatVersion);
        
        /**
         * Java byte and short are signed, so a byte argument above 127 must be passed as its cast,
         * for example (byte) 200, which is -56. JNA gets only a pointer to the image array, so
         * imageLen is the length the library sees and should not exceed image.length.
         */
        int GBFIR2_AddImageToFIR(byte[] image, int imageLen, short horizontalResolution, byte verticalResolution,
        short imageWidth, byte horizontalScale, byte verticalScale, byte impressionType,
        short imageHeight, byte compressionType, short pixelDepth, short imageQuality,
        byte fingerPosition, byte fingerNumber, byte reserve1, short reserve2,
        short reserve3, short reserve4, short reserve5, byte reserve6,
        byte reserve7, int reserve8, short imageStatus, short reserve9);
        
        // Add quality block data
        int GBFIR2_AddQualityBlockData(
        	    byte qualityScore,
        	    short algorithmVendorID,
        	    short algorithmProductID
        	);
        
        // Add certification block data
        int GBFIR2_AddCertificationBlockData(
        	    short certificateAuthorityID,
        	    byte certificateVersion
        	);
        
        // Create an annotation extended data block
        int GBFIR2_CreateAnnotationExtendedDataBlock();
        
        // Add an annotation to a specific block
        int GBFIR2_AddAnnotation(
        	    byte annotationID,
        	    byte annotationType
        	);
        
        // Add a comment extended data block
        int GBFIR2_AddCommentExtendedDataBlock(
        	    short MoreData,
        	    String comment
        	);
        
        // Add a vendor-specific extended data block
        int GBFIR2_AddVendorSpecificExtendedDataBlock(
        	    short MoreData,
        	    Pointer vendorData
        	);
        
        // Create a segmentation extended data block
        int GBFIR2_CreateSegmentationExtendedDataBlock(
        	    short extendedDataBlockType,
        	    short segmentLen,
        	    byte horizontalScale,
        	    short reserve1,
        	    short reserve2
        	);
        
        // Add segment position to a segmentation block
        int GBFIR2_AddSegmentPosition(
        	    byte blockID,
        	    byte segmentID,
        	    byte orientation
        	);
        
        // Add coordinate to a specific segment
        int GBFIR2_AddCoordinate(
        	    short x,
        	    short y
        	);
        
        
        // Utility functions
        int GBFIR2_GetFIRLen(IntByReference fingersLen);
        /**
         * No length goes with the array, so size it from the value GetFIRLen writes into its
         * out-parameter, or the library may write past the end.
         */
        int GBFIR2_WriteFIRToBuffer(byte[] buffer);
        /**
         * The getters below take a finger index and no buffer, so they read what the library
         * parsed here.
         */
        int GBFIR2_ReadFIRFromBuffer(
            	    byte[] Buffer,
            	    int fingersLen,
            	    int allocation
            	);
        /**
         * Each ByReference argument is filled by the library during the call, and its value is
         * read with getValue() afterwards.
         */
        int GBFIR2_GetFIRHeaderFields(
            	    IntByReference fingersLen,
            	    ShortByReference formatVersion,
            	    ByteByReference alignment,
            	    ByteByReference ResolutionUnit
            	);
        /**
         * Byte outputs come back signed, so a stored value of 200 reads as -56 and needs value &
         * 0xFF to recover it.
         */
        int GBFIR2_GetFingerRecordHeaderFields(
                int fingerIndex,
                IntByReference fingersLen,
                ShortByReference formatVersion,
                ByteByReference alignment,
                ByteByReference ResolutionUnit,
                ByteByReference reserve1,
                ByteByReference fingerNumberAndPosition,
                ByteByReference reserve2,
                ShortByReference horizontalResolution,
                ByteByReference verticalResolution,
                ShortByReference imageWidth,
                ShortByReference imageHeight,
                ByteByReference horizontalScale,
                ByteByReference verticalScale,
                ByteByReference impressionType,
                ByteByReference compressionType,
                ShortByReference imageQuality,
                ShortByReference reserve3,
                ShortByReference reserve4,
                ShortByReference reserve5,
                ByteByReference width,
                ByteByReference height,
                ByteByReference bpp,
                ShortByReference reserveA,
                ShortByReference reserveB,
                IntByReference imageLen
            );
        /**
         * As with other byte outputs, mask qualityScore with & 0xFF before treating it as a score.
         */
        int GBFIR2_GetFingerQualityBlock(
                int fingerIndex,
                int qualityBlockIndex,
                ByteByReference qualityScore,
                ShortByReference algorithmVendorID,
                ShortByReference algorithmProductID
            );
        /**
         * The count written here is the bound for certBlockIndex in
         * GBFIR2_GetFingerCertificationBlock.
         */
        int GBFIR2_GetNumberOfCertificationBlocks(
                int fingerIndex,
                IntByReference numberOfCertificationBlocks
            );
        int GBFIR2_GetFingerCertificationBlock(
            int fingerIndex,
            int certBlockIndex,
            ShortByReference certificateAuthorityID,
            ByteByReference certificateVersion
        );
        /**
         * Call this first to learn how large an array GBFIR2_GetFingerImage needs.
         */
        int GBFIR2_GetFingerImageSize(int fingerIndex, IntByReference imageLen);
        /**
         * Buffer must hold at least the imageLen reported by GBFIR2_GetFingerImageSize, because
         * the library receives only its address.
         */
        int GBFIR2_GetFingerImage(
                int fingerIndex,
                byte[] Buffer,
                IntByReference fingersLen,
                IntByReference allocation
            );
        /**
         * The count is a signed byte, so mask it with & 0xFF before using it as the loop bound for
         * segmentIndex.
         */
        int GBFIR2_GetNumberOfSegmentExtendedDataBlocks(
                int fingerIndex,
                ByteByReference numberOfSegmentExtendedDataBlocks
            );
        /**
         * segmentIndex picks one of the blocks counted by
         * GBFIR2_GetNumberOfSegmentExtendedDataBlocks for the same finger.
         */
        int GBFIR2_GetSegmentationDataBlockHeader(
                int fingerIndex,
                byte segmentIndex,
                ByteByReference numberOfSegmentBlocks,
                ShortByReference extendedDataBlockType,
                ShortByReference segmentLen,
                ByteByReference horizontalScale,
                ShortByReference reserve1,
                ShortByReference reserve2
            );
        /**
         * This adds pointIndex below segmentIndex, and the numberOfPoints it reports feeds the
         * next level of lookup.
         */
        int GBFIR2_GetSegmentHeader(
                int fingerIndex,
                byte segmentIndex,
                byte pointIndex,
                ByteByReference blockID,
                ByteByReference segmentID,
                ByteByReference orientation,
                ByteByReference numberOfPoints
            );
        /**
         * Coordinates are addressed by four nested indices, from finger through segment and point
         * to coordinate, each within the count read at the level above.
         */
        int GBFIR2_GetCoordinates(
                int fingerIndex,
                byte segmentIndex,
                byte pointIndex,
                byte coordinateIndex,
                ShortByReference x,
                ShortByReference y
            );
        /**
         * This count is the bound for extendedDataBlockIndex in the two annotation calls below.
         */
        int GBFIR2_GetNumberOfAnnotationsExtendedDataBlocks(
                int fingerIndex,
                ByteByReference numberOfAnnotationsExtendedDataBlocks
            );
        int GBFIR2_GetNumberOfAnnotations(
                int fingerIndex,
                byte extendedDataBlockIndex,
                ByteByReference numberOfAnnotations
            );
        int GBFIR2_GetAnnotation(
                int fingerIndex,
                byte extendedDataBlockIndex,
                byte annotationIndex,
                ByteByReference annotationID,
                ByteByReference annotationType
            );
        /**
         * This count bounds extendedDataBlockIndex for the size and content calls that follow.
         */
        int GBFIR2_GetNumberOfCommentExtendedDataBlocks(
                int fingerIndex,
                ByteByReference numberOfCommentExtendedDataBlocks
            );
        /**
         * The size written here is how large the array passed to
         * GBFIR2_GetCommentExtendedDataBlock must be.
         */
        int GBFIR2_GetSizeOfCommentExtendedDataBlock(
                int fingerIndex,
                byte extendedDataBlockIndex,
                IntByReference size
            );
        /**
         * The comment arrives as raw bytes rather than a String, so the caller chooses the
         * decoding.
         */
        int GBFIR2_GetCommentExtendedDataBlock(
                int fingerIndex,
                byte extendedDataBlockIndex,
                byte[] comment
            );
        /**
         * This count bounds extendedDataBlockIndex for the vendor size and content calls.
         */
        int GBFIR2_GetNumberOfVendorSpecificExtendedDataBlock(
                int fingerIndex,
                ByteByReference numberOfVendorSpecificExtendedDataBlocks
            );
        /**
         * Read this size before allocating the vendorData array for the next call.
         */
        int GBFIR2_GetSizeOfVendorSpecificExtendedDataBlock(
                int fingerIndex,
                byte extendedDataBlockIndex,
                IntByReference size
            );
        /**
         * vendorData must be at least the size reported by
         * GBFIR2_GetSizeOfVendorSpecificExtendedDataBlock for the same index.
         */
        int GBFIR2_GetVendorSpecificExtendedDataBlock(
                int fingerIndex,
                byte extendedDataBlockIndex,
                byte[] vendorData
            );
        /**
         * It takes no argument, so it releases whatever record the library currently holds.
         */
        void GBFIR2_FreeFIR();
        
        
    }
}
