// Compiles src/main/java less the first-commit files not yet built.
// Run by gmavenplus (phase initialize). excluded-sources.txt lists those files, one path a
// line relative to src/main/java, '/' between folders on any system ('#' starts a comment).
// kotlin-maven-plugin has no exclude option, so this script links every other file into
// target/src-included and makes that folder the source root in place of src/main/java.
import java.nio.file.Files

def src = new File(project.basedir, 'src/main/java')
def listFile = new File(project.basedir, 'excluded-sources.txt')
def excluded = listFile.isFile() ? listFile.readLines().collect { it.replaceAll(/#.*/, '').trim() }.findAll { it } as Set : [] as Set
def out = new File(project.build.directory, 'src-included')
out.deleteDir()
int n = 0
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString().replace(File.separator, '/')
    if (rel in excluded) return
    def link = new File(out, rel)
    link.parentFile.mkdirs()
    Files.createSymbolicLink(link.toPath(), f.toPath().toAbsolutePath())
    n++
}
project.compileSourceRoots.remove(src.path)
project.compileSourceRoots.remove(src.absolutePath)
project.addCompileSourceRoot(out.path)
log.info("sources: ${n} files built, ${excluded.size()} left out (excluded-sources.txt)")
