#!/bin/sh
# Stands in for the Eclipse IDE application: starts the Eclipse 3.3 workbench on the Equinox
# framework with the EPC editor plug-in (001_de) and opens the given .epc file in it.
#
#   stubs/eclipse-host/run-editor.sh FILE.epc
#
# Needs a display (DISPLAY, or run it under xvfb-run). It builds 001_de and this host into
# */target-host, gathers the bundle jars there, writes configuration/config.ini and runs Equinox.
set -e
if [ $# -ne 1 ] || [ ! -f "$1" ]; then
  echo "usage: $0 FILE.epc" >&2
  exit 2
fi
FILE=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
OUT=$HERE/target-host

mvn -q -B -f "$ROOT/pom.xml" -Dbuild.dir=target-host -DskipTests -pl stubs/eclipse-host -am package

OSGI=$(ls "$OUT"/bundles/org.eclipse.osgi-*.jar)
BUNDLES=""
for jar in "$OUT"/bundles/*.jar "$OUT"/de.dalremex.swt.host-*.jar; do
  case $(basename "$jar") in
    org.eclipse.osgi-*) continue ;;
    org.eclipse.equinox.common-*) entry="reference:file:$jar@2:start" ;;
    org.eclipse.update.configurator-*) entry="reference:file:$jar@3:start" ;;
    org.eclipse.core.runtime-*) entry="reference:file:$jar@start" ;;
    *) entry="reference:file:$jar" ;;
  esac
  BUNDLES="$BUNDLES${BUNDLES:+,}$entry"
done

mkdir -p "$OUT/configuration"
cat > "$OUT/configuration/config.ini" <<INI
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
eclipse.application=de.dalremex.swt.host.application
org.osgi.framework.system.capabilities.extra=osgi.ee; osgi.ee="JavaSE"; version:List<Version>="1.0,1.1,1.2,1.3,1.4,1.5,1.6,1.7,1.8,9,10,11,12,13,14,15,16,17"
INI

# Equinox runs from its jar; HostLauncher (in the host jar) ends the VM when the workbench closes
exec java -cp "$OSGI:$(ls "$OUT"/de.dalremex.swt.host-*.jar)" de.dalremex.swt.host.HostLauncher -clean -consoleLog -configuration "$OUT/configuration" -data "$OUT/workspace" "$FILE"
