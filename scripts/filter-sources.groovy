// Copies src/main/java, less the files that excluded-sources.txt lists (one path a line, relative to
// src/main/java; # starts a comment), to one source root that kotlinc and javac compile in its place.
def src = new File(project.basedir, 'src/main/java')
def out = new File(project.properties['filtered.sources'])
def excluded = new File(project.properties['excluded.sources']).readLines()
    .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it } as Set
out.deleteDir()
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
  def rel = src.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/' as char)
  if (rel in excluded) return
  def target = new File(out, rel)
  target.parentFile.mkdirs()
  target.bytes = f.bytes
}
project.compileSourceRoots.remove(src.path)
project.addCompileSourceRoot(out.path)
