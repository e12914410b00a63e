package apex.jorje.tools.differ;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Collects the differences between the old and new blocks of one class file.
 */
class CodeBlockDiffer {
    private final StringBuilder diffs = new StringBuilder();
    private Path oldPath;
    private Path newPath;

    void setOldPath(Path oldPath) {
        this.oldPath = oldPath;
    }

    void setNewPath(Path newPath) {
        this.newPath = newPath;
    }

    /**
     * Records the lines that differ, position by position, under the block's key. Runs of spaces
     * count as one: javap pads its columns to the width of the {@code #N} references the loader drops.
     * @return true when the blocks are equal
     */
    boolean diffBlock(String blockKey, List<String> oldBlock, List<String> newBlock) {
        // Both sides are squeezed before comparing, so blocks that differ only in padding count as
        // equal.
        oldBlock = squeeze(oldBlock);
        newBlock = squeeze(newBlock);
        if (oldBlock.equals(newBlock)) {
            return true;
        }
        StringBuilder block = new StringBuilder("@@ ").append(blockKey);
        // Lines are paired by index, not aligned. One inserted line marks every later pair: old
        // a,b,c against new a,x,b,c gives -b +x, -c +b, +c.
        for (int i = 0; i < Math.max(oldBlock.size(), newBlock.size()); i++) {
            // Null marks a position past the end of the shorter block, so only the other side is
            // printed.
            String oldLine = i < oldBlock.size() ? oldBlock.get(i) : null;
            String newLine = i < newBlock.size() ? newBlock.get(i) : null;
            if (!Objects.equals(oldLine, newLine)) {
                if (oldLine != null) {
                    block.append("\n- ").append(oldLine);
                }
                if (newLine != null) {
                    block.append("\n+ ").append(newLine);
                }
            }
        }
        addDiff(block.toString());
        return false;
    }

    private static List<String> squeeze(List<String> block) {
        // Tabs and leading whitespace fold to one space as well; they are not removed.
        return block.stream().map(line -> line.replaceAll("\\s+", " ")).collect(Collectors.toList());
    }

    void addDiff(String diff) {
        diffs.append(diff).append('\n');
    }

    String getDiffs() {
        return diffs.toString();
    }

    String getFilePaths() {
        // A path never set prints as null.
        return "--- " + oldPath + "\n+++ " + newPath + "\n";
    }
}
