// Copies src/main/java and stubs, less the files that excluded-sources.txt lists (one path a line, relative to
// the project folder; # starts a comment), to one source root that kotlinc and javac compile in their place.
def prop = { session.userProperties[it] ?: project.properties[it] }
def out = new File(new File(prop('build.dir')), 'generated-sources/app')
def excluded = new File(prop('excluded.sources')).readLines()
    .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it } as Set
out.deleteDir()
['src/main/java', 'stubs'].each { root ->
  def src = new File(project.basedir, root)
  if (!src.isDirectory()) return
  src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/' as char)
    if ("$root/$rel".toString() in excluded) return
    def target = new File(out, rel)
    target.parentFile.mkdirs()
    target.bytes = f.bytes
  }
  project.compileSourceRoots.remove(src.path)
}
project.addCompileSourceRoot(out.path)
