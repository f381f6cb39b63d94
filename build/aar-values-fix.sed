s/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g
s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g
s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g
s/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/g
